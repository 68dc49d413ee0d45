/*
 * Gives REST handlers the user, user id, login name and customer id of a JAX-RS request. Each
 * getter first uses the request property if it has a usable type. Otherwise it falls back to
 * getUser. getUser in turn uses the DCUser property, or loads the user of the login id that
 * ApiFactoryProvider's auth API reports.
 */
package com.me.smp.common.util;

import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import javax.ws.rs.container.ContainerRequestContext;

/**
 * Reads what the host's authentication stored on the request ("DCUser", "USER_ID",
 * "LOGIN_NAME", "CUSTOMER_ID"); when a property is missing, it is taken from the request's user.
 */
public class SMPCtrlRequestUtil {

    private static SMPCtrlRequestUtil smpCtrlRequestUtil = null;

    private SMPCtrlRequestUtil() {
    }

    public static synchronized SMPCtrlRequestUtil getInstance() {
        if (smpCtrlRequestUtil == null) {
            smpCtrlRequestUtil = new SMPCtrlRequestUtil();
        }
        return smpCtrlRequestUtil;
    }

    /** The request's user, else the user of the current login; null when neither is known. */
    public DCUser getUser(ContainerRequestContext requestContext) {
        // instanceof also rejects null, so a missing or differently typed property falls through
        // to the login lookup.
        Object user = requestContext.getProperty("DCUser");
        if (user instanceof DCUser) {
            return (DCUser) user;
        }
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        return loginId == null ? null : DCUser.getUser(loginId);
    }

    public Long getUserIdFromReq(ContainerRequestContext requestContext) {
        Object userId = requestContext.getProperty("USER_ID");
        // A number of any numeric class is widened to long; a property stored as text is not
        // parsed, so "5" as a String leads to getUser instead.
        if (userId instanceof Number) {
            return ((Number) userId).longValue();
        }
        DCUser user = getUser(requestContext);
        return user == null ? null : user.getUserID();
    }

    public String getUserName(ContainerRequestContext requestContext) {
        Object loginName = requestContext.getProperty("LOGIN_NAME");
        // Any non-null property is used through toString, unlike the numeric getters, which
        // require a Number.
        if (loginName != null) {
            return loginName.toString();
        }
        DCUser user = getUser(requestContext);
        return user == null ? null : user.getLoginName();
    }

    public Long getCustomerIdFromReq(ContainerRequestContext requestContext) {
        Object customerId = requestContext.getProperty("CUSTOMER_ID");
        if (customerId instanceof Number) {
            return ((Number) customerId).longValue();
        }
        // Only this fallback needs a DCUser, so a request carrying a numeric CUSTOMER_ID never
        // triggers a user lookup here.
        DCUser user = getUser(requestContext);
        return user == null ? null : user.getCustomerID();
    }
}
