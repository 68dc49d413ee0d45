// Stand-in of the host server: what a queue's processor extends; the queue hands it each item.
package com.me.devicemanagement.framework.server.queue;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DCQueueDataProcessor {

    protected Logger logger;
    public DCQueueData qData;

    public abstract void processData(DCQueueData qData);

    /**
     * Called when an item fails the security checks; the item is dropped.
     */
    public void processSecurityValidationFailure(DCQueueData qData) {
        Logger log = logger != null ? logger : Logger.getLogger(DCQueueDataProcessor.class.getName());
        log.log(Level.SEVERE, "Queue item failed security validation and is dropped: {0}", qData);
    }
}
