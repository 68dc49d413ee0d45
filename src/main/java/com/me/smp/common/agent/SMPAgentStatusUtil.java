/*
 * A singleton helper stamps a queue item with an agent's posted status payload, its type and file
 * name, and logs the enqueue. getCurrentTime supplies the post time in epoch milliseconds.
 */
package com.me.smp.common.agent;

import com.me.devicemanagement.framework.server.queue.DCQueueData;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SMPAgentStatusUtil {

    private static Logger logger = Logger.getLogger("SMPAgentStatus");
    private static SMPAgentStatusUtil smpAgentStatusUtil = null;

    private SMPAgentStatusUtil() {
    }

    public static synchronized SMPAgentStatusUtil getInstance() {
        if (smpAgentStatusUtil == null) {
            smpAgentStatusUtil = new SMPAgentStatusUtil();
        }
        return smpAgentStatusUtil;
    }

    /**
     * Epoch milliseconds boxed as Long, matching the postTime parameter of
     * addAgentStatusDataToQueue.
     */
    public Long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Fills the queue item with the posted status data, its type, file name and post time. */
    public DCQueueData addAgentStatusDataToQueue(DCQueueData qData, String qFileName, Long postTime, String data, int dataType, String agentType) {
        // The passed item is mutated in place and that same object is returned, so qData must be
        // non-null; agentType is only written to the log.
        qData.queueDataType = dataType;
        qData.queueData = data;
        qData.fileName = qFileName;
        qData.postTime = postTime;
        logger.log(Level.INFO, "Agent status data of type {0} from agent {1} queued as {2}", new Object[]{dataType, agentType, qFileName});
        return qData;
    }
}
