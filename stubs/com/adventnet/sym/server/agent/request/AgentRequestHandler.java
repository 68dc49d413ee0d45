// Stand-in of the host server: requests pushed to live agents over the notification server (recorded in AgentRequest).
package com.adventnet.sym.server.agent.request;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentRequestHandler {

    private static Logger logger = Logger.getLogger("AgentRequestLogger");
    private static AgentRequestHandler agentRequestHandler = null;

    private AgentRequestHandler() {
    }

    public static synchronized AgentRequestHandler getInstance() {
        if (agentRequestHandler == null) {
            agentRequestHandler = new AgentRequestHandler();
        }
        return agentRequestHandler;
    }

    /**
     * The notification server is on unless the SyMParameter NIO_ENABLED is "false".
     */
    public boolean isNIOEnabled() {
        return !"false".equalsIgnoreCase(SyMUtil.getSyMParameter("NIO_ENABLED"));
    }

    /**
     * Sends the command to the agent of the computer: only a live agent (LiveAgent) can take it,
     * and each request taken is recorded in AgentRequest. Returns whether it was taken.
     */
    public boolean sendRequest(Long resourceId, int requestCommand, Properties requestProps, Boolean waitForResponse) throws Exception {
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        if (relationalAPI.executeQuery("SELECT 1 FROM LiveAgent WHERE RESOURCE_ID = ?", resourceId).isEmpty()) {
            logger.log(Level.INFO, "Agent of resource {0} is not live; request {1} not sent", new Object[] { resourceId, requestCommand });
            return false;
        }
        relationalAPI.executeUpdate("INSERT INTO AgentRequest (RESOURCE_ID, REQUEST_COMMAND, SENT_TIME) VALUES (?, ?, ?)", resourceId, requestCommand, System.currentTimeMillis());
        logger.log(Level.INFO, "Request {0} sent to resource {1} with {2} (wait: {3})", new Object[] { requestCommand, resourceId, requestProps, waitForResponse });
        return true;
    }
}
