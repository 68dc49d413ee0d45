// Stand-in of the host server: roles and computer scope of logins (AaaLogin, AaaLoginRole, LoginScopeToCG).
package com.adventnet.sym.server.authentication;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCCoreUserHandler {

    private static Logger logger = Logger.getLogger("DCCoreUserHandler");

    private DCCoreUserHandler() {
    }

    public static boolean isUserInRole(Long loginId, String roleName) {
        return DMUserHandler.isUserInRole(loginId, roleName);
    }

    /**
     * The logins that have this custom group in their scope (LoginScopeToCG); empty on a database
     * error.
     */
    public static List<Long> getUserListForCG(Long customGroupId) {
        List<Long> loginIds = new ArrayList<>();
        try {
            for (Object[] row : RelationalAPI.getInstance().executeQuery("SELECT LOGIN_ID FROM LoginScopeToCG WHERE GROUP_RESOURCE_ID = ? ORDER BY LOGIN_ID", customGroupId)) {
                loginIds.add(((Number) row[0]).longValue());
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot read the logins scoped to group " + customGroupId, ex);
        }
        return loginIds;
    }

    /**
     * AaaLogin.SCOPE: 0 all computers, 1 only the groups in LoginScopeToCG.
     */
    public static Long getLoginScope(Long loginId) throws DataAccessException {
        List<Object[]> rows;
        try {
            rows = RelationalAPI.getInstance().executeQuery("SELECT SCOPE FROM AaaLogin WHERE LOGIN_ID = ?", loginId);
        } catch (Exception ex) {
            throw new DataAccessException("Cannot read the scope of login " + loginId + ": " + ex);
        }
        if (rows.isEmpty() || rows.get(0)[0] == null) {
            throw new DataAccessException("No login with id " + loginId);
        }
        return ((Number) rows.get(0)[0]).longValue();
    }
}
