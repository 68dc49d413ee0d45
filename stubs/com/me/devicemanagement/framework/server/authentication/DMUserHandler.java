// Stand-in of the host server: role checks of a login (AaaLoginRole).
package com.me.devicemanagement.framework.server.authentication;

import com.adventnet.db.api.RelationalAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DMUserHandler {

    private static Logger logger = Logger.getLogger("DMUserHandler");

    protected DMUserHandler() {
    }

    public static boolean isUserInAdminRole(Long loginId) {
        return isUserInRole(loginId, "Administrator");
    }

    /**
     * False for an unknown login, a null role or a database error.
     */
    public static boolean isUserInRole(Long loginId, String roleName) {
        if (loginId == null || roleName == null) {
            return false;
        }
        try {
            return !RelationalAPI.getInstance().executeQuery("SELECT 1 FROM AaaLoginRole WHERE LOGIN_ID = ? AND ROLE_NAME = ?", loginId, roleName).isEmpty();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot read the roles of login " + loginId, ex);
            return false;
        }
    }
}
