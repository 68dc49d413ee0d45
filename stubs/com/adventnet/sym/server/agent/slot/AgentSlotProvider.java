// Stand-in of the host server: the agents' refresh interval (SyMParameter AGENT_REFRESH_INTERVAL, minutes).
package com.adventnet.sym.server.agent.slot;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentSlotProvider {

    private static Logger logger = Logger.getLogger("AgentSlotProvider");
    private static final int DEFAULT_REFRESH_INTERVAL = 90;
    private static AgentSlotProvider agentSlotProvider = null;

    private AgentSlotProvider() {
    }

    public static synchronized AgentSlotProvider getInstance() {
        if (agentSlotProvider == null) {
            agentSlotProvider = new AgentSlotProvider();
        }
        return agentSlotProvider;
    }

    /**
     * The refresh interval in force; 90 minutes until one is set.
     */
    public Integer getAppliedRefreshInterval() {
        String value = SyMUtil.getSyMParameter("AGENT_REFRESH_INTERVAL");
        try {
            return value == null ? DEFAULT_REFRESH_INTERVAL : Integer.valueOf(value.trim());
        } catch (NumberFormatException ex) {
            logger.log(Level.WARNING, "AGENT_REFRESH_INTERVAL is not a number: " + value);
            return DEFAULT_REFRESH_INTERVAL;
        }
    }

    /**
     * Stores the REFRESH_INTERVAL of the settings; settings without it change nothing.
     */
    public void updateAgentSlotPolicySettings(Hashtable settings) throws Exception {
        Object refreshInterval = settings.get("REFRESH_INTERVAL");
        if (refreshInterval != null) {
            SyMUtil.updateSyMParameter("AGENT_REFRESH_INTERVAL", Integer.valueOf(refreshInterval.toString()).toString());
        }
    }
}
