// Stand-in of the host server: the older name of the framework's logging helper.
package com.adventnet.sym.server;

public class SyMLogger extends com.me.devicemanagement.framework.server.logger.SyMLogger {

    protected SyMLogger() {
    }
}
