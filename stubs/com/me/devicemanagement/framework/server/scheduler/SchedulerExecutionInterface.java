// Stand-in of the host server: what a scheduled task implements; the scheduler calls executeTask with the task's properties.
package com.me.devicemanagement.framework.server.scheduler;

import java.util.Properties;

public interface SchedulerExecutionInterface {

    void executeTask(Properties props);
}
