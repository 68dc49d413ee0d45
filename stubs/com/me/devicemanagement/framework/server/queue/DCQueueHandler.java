// Stand-in of the host server: the processing queues; each item goes at once to a new processor of the queue's class (classpath file smp-queues.properties).
package com.me.devicemanagement.framework.server.queue;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCQueueHandler {

    private static Logger logger = Logger.getLogger("DCQueueHandler");
    private static final String QUEUE_CONFIG = "smp-queues.properties";

    private DCQueueHandler() {
    }

    /**
     * Hands the item to a new processor of the class the queue name is configured with, in this
     * thread. When data is given and the item has none yet, the data becomes the item's
     * queueData. The processor's qData is left empty, its logger is the queue's.
     */
    public static void addToQueue(String queueName, DCQueueData qData, String data) throws Exception {
        Properties queues = new Properties();
        try (InputStream in = DCQueueHandler.class.getClassLoader().getResourceAsStream(QUEUE_CONFIG)) {
            if (in == null) {
                throw new Exception("No queue configuration " + QUEUE_CONFIG + " on the classpath");
            }
            queues.load(in);
        }
        String processorClass = queues.getProperty(queueName);
        if (processorClass == null) {
            throw new Exception("No queue named " + queueName);
        }
        if (data != null && qData.queueData == null) {
            qData.queueData = data;
        }
        DCQueueDataProcessor processor = (DCQueueDataProcessor) Class.forName(processorClass.trim()).getDeclaredConstructor().newInstance();
        processor.logger = Logger.getLogger(queueName);
        logger.log(Level.INFO, "Queue {0}: processing {1}", new Object[] { queueName, qData });
        processor.processData(qData);
    }
}
