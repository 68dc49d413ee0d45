// Stand-in of the host server: the login of the request being served (set per thread by the host's authentication).
package com.me.devicemanagement.framework.server.authentication;

import com.adventnet.db.api.RelationalAPI;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthUtilAccessAPI {

    private static Logger logger = Logger.getLogger("AuthUtilAccessAPI");
    private static final ThreadLocal<Long> CURRENT_LOGIN = new ThreadLocal<>();

    /**
     * Called by the host once a request is authenticated; null clears the login of this thread.
     */
    public void setLoginID(Long loginID) {
        if (loginID == null) {
            CURRENT_LOGIN.remove();
        } else {
            CURRENT_LOGIN.set(loginID);
        }
    }

    public Long getLoginID() {
        return CURRENT_LOGIN.get();
    }

    /**
     * AaaLogin.USER_ID of the current login, null when no login is set.
     */
    public Long getUserID() {
        Object value = readLoginColumn("USER_ID");
        return value == null ? null : ((Number) value).longValue();
    }

    /**
     * AaaLogin.NAME of the current login, null when no login is set.
     */
    public String getLoginName() {
        return (String) readLoginColumn("NAME");
    }

    private Object readLoginColumn(String column) {
        Long loginID = getLoginID();
        if (loginID == null) {
            return null;
        }
        try {
            String sql = "USER_ID".equals(column) ? "SELECT USER_ID FROM AaaLogin WHERE LOGIN_ID = ?" : "SELECT NAME FROM AaaLogin WHERE LOGIN_ID = ?";
            List<Object[]> rows = RelationalAPI.getInstance().executeQuery(sql, loginID);
            return rows.isEmpty() ? null : rows.get(0)[0];
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot read the login " + loginID, ex);
            return null;
        }
    }
}
