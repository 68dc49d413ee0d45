// Stand-in of the host server: loads the apply-now settings into the cache.
package com.adventnet.sym.server.config;

import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigHandler {

    private static Logger logger = Logger.getLogger("ConfigHandler");

    /**
     * Caches APPLY_NOW_CONFIG_PRAMAS (type 2) as {"ApplyNowConfig": {"TOTAL_COMPUTER": n}}, n
     * being the SyMParameter APPLY_NOW_TOTAL_COMPUTER (0 when it is unset or not a number).
     */
    public void setApplyNowConfigParams() {
        int totalComputer = 0;
        String value = SyMUtil.getSyMParameter("APPLY_NOW_TOTAL_COMPUTER");
        try {
            totalComputer = value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            logger.log(Level.WARNING, "APPLY_NOW_TOTAL_COMPUTER is not a number: " + value);
        }
        Hashtable<String, Object> applyNowConfig = new Hashtable<>();
        applyNowConfig.put("TOTAL_COMPUTER", Integer.valueOf(totalComputer));
        HashMap<String, Object> applyNowParams = new HashMap<>();
        applyNowParams.put("ApplyNowConfig", applyNowConfig);
        ApiFactory.getCacheAccessAPI().putCache("APPLY_NOW_CONFIG_PRAMAS", applyNowParams, 2);
    }
}
