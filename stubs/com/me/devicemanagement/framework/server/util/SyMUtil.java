// Stand-in of the host server: server settings (SyMParameter), per-user settings (UserParameter) and the persistence object.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.Persistence;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyMUtil {

    private static Logger logger = Logger.getLogger("SyMUtil");

    protected SyMUtil() {
    }

    public static Persistence getPersistence() {
        return Persistence.getInstance();
    }

    /**
     * The stored value, or null when the parameter is not set or cannot be read.
     */
    public static String getSyMParameter(String paramName) {
        try {
            List<Object[]> rows = RelationalAPI.getInstance().executeQuery("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = ?", paramName);
            return rows.isEmpty() ? null : (String) rows.get(0)[0];
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot read the parameter " + paramName, ex);
            return null;
        }
    }

    public static void updateSyMParameter(String paramName, String paramValue) throws Exception {
        RelationalAPI.getInstance().executeUpdate("MERGE INTO SyMParameter KEY (PARAM_NAME) VALUES (?, ?)", paramName, paramValue);
    }

    public static void deleteSyMParameter(String paramName) throws Exception {
        RelationalAPI.getInstance().executeUpdate("DELETE FROM SyMParameter WHERE PARAM_NAME = ?", paramName);
    }

    public static String getUserParameter(Long userId, String paramName) throws Exception {
        List<Object[]> rows = RelationalAPI.getInstance().executeQuery("SELECT PARAM_VALUE FROM UserParameter WHERE USER_ID = ? AND PARAM_NAME = ?", userId, paramName);
        return rows.isEmpty() ? null : (String) rows.get(0)[0];
    }

    public static void updateUserParameter(Long userId, String paramName, String paramValue) throws Exception {
        RelationalAPI.getInstance().executeUpdate("MERGE INTO UserParameter KEY (USER_ID, PARAM_NAME) VALUES (?, ?, ?)", userId, paramName, paramValue);
    }
}
