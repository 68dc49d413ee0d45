// Stand-in of the host server: the authenticated login that the host puts on each request.
package com.me.dc.uac.api.v1.model;

import com.adventnet.db.api.RelationalAPI;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCUser {

    private static Logger logger = Logger.getLogger("DCUser");

    private Long loginID;
    private Long userID;
    private String loginName;
    private Long scope;
    private Long customerID;

    public DCUser(Long loginID, Long userID, String loginName, Long scope, Long customerID) {
        this.loginID = loginID;
        this.userID = userID;
        this.loginName = loginName;
        this.scope = scope;
        this.customerID = customerID;
    }

    /**
     * Reads the login from AaaLogin; null when there is no such login.
     */
    public static DCUser getUser(Long loginID) {
        try {
            List<Object[]> rows = RelationalAPI.getInstance().executeQuery("SELECT USER_ID, NAME, SCOPE, CUSTOMER_ID FROM AaaLogin WHERE LOGIN_ID = ?", loginID);
            if (rows.isEmpty()) {
                return null;
            }
            Object[] row = rows.get(0);
            return new DCUser(loginID, toLong(row[0]), (String) row[1], toLong(row[2]), toLong(row[3]));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot read the login " + loginID, ex);
            return null;
        }
    }

    private static Long toLong(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }

    public Long getLoginID() {
        return loginID;
    }

    public Long getUserID() {
        return userID;
    }

    public String getLoginName() {
        return loginName;
    }

    public Long getScope() {
        return scope;
    }

    public Long getCustomerID() {
        return customerID;
    }
}
