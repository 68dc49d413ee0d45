// Stand-in of the host server: login lookups (AaaLogin).
package com.me.dc.uac.core;

import com.adventnet.db.api.RelationalAPI;

import java.util.List;

public class DCCoreUserUtil {

    private DCCoreUserUtil() {
    }

    /**
     * AaaLogin.NAME of the login; null when there is no such login.
     */
    public static String getLoginNameFromId(Long loginId) throws Exception {
        List<Object[]> rows = RelationalAPI.getInstance().executeQuery("SELECT NAME FROM AaaLogin WHERE LOGIN_ID = ?", loginId);
        return rows.isEmpty() ? null : (String) rows.get(0)[0];
    }
}
