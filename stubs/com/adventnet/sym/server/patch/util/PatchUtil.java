// Stand-in of the host server: stores the system inventory an agent's scan posts (InvSystemInfo).
package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;

import java.util.Hashtable;

public class PatchUtil {

    private static PatchUtil patchUtil = null;

    private PatchUtil() {
    }

    public static synchronized PatchUtil getInstance() {
        if (patchUtil == null) {
            patchUtil = new PatchUtil();
        }
        return patchUtil;
    }

    /**
     * Adds or replaces the InvSystemInfo row of RESOURCE_ID with NAME, OS_NAME, OS_VERSION,
     * SERVICE_PACK, SYSTEM_TYPE, COMPUTER_TYPE and CUSTOMER_ID.
     */
    public void populateInvScanData(Hashtable invData) throws Exception {
        Object resourceId = invData.get("RESOURCE_ID");
        if (resourceId == null) {
            throw new Exception("Inventory data without RESOURCE_ID");
        }
        Object computerType = invData.get("COMPUTER_TYPE");
        Object customerId = invData.get("CUSTOMER_ID");
        RelationalAPI.getInstance().executeUpdate("MERGE INTO InvSystemInfo (RESOURCE_ID, NAME, OS_NAME, OS_VERSION, SERVICE_PACK, SYSTEM_TYPE, COMPUTER_TYPE, CUSTOMER_ID)"
                + " KEY (RESOURCE_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                Long.valueOf(resourceId.toString()), invData.get("NAME"), invData.get("OS_NAME"), invData.get("OS_VERSION"), invData.get("SERVICE_PACK"),
                invData.get("SYSTEM_TYPE"), computerType == null ? null : Integer.valueOf(computerType.toString()),
                customerId == null ? null : Long.valueOf(customerId.toString()));
    }
}
