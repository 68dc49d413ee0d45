// Stand-in of the host server: writes the settings file the customer's agents download.
package com.adventnet.sym.server.util;

import com.adventnet.sym.server.agent.slot.AgentSlotProvider;
import com.adventnet.sym.server.fileaccess.ApiFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class AgentSettingsUtil {

    private AgentSettingsUtil() {
    }

    /**
     * Writes <installation dir>/client-data/<customerId>/agent-settings.xml with the refresh
     * interval and whether it is calculated automatically.
     */
    public static void generateAgentSettingsXMLs(Long customerId) throws Exception {
        if (customerId == null) {
            throw new Exception("No customer to write the agent settings for");
        }
        String autoCalculate = com.me.devicemanagement.framework.server.util.SyMUtil.getSyMParameter("AutoCalculateRefreshCycle");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<AgentSettings customerId=\"" + customerId + "\">\n"
                + "  <RefreshInterval>" + AgentSlotProvider.getInstance().getAppliedRefreshInterval() + "</RefreshInterval>\n"
                + "  <AutoCalculateRefreshCycle>" + Boolean.parseBoolean(autoCalculate) + "</AutoCalculateRefreshCycle>\n"
                + "</AgentSettings>\n";
        String fileName = SyMUtil.getInstallationDir() + File.separator + "client-data" + File.separator + customerId + File.separator + "agent-settings.xml";
        ApiFactory.getFileAccessAPI().writeFile(fileName, xml.getBytes(StandardCharsets.UTF_8));
    }
}
