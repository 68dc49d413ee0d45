// Stand-in of the host server: the customer a web request is for.
package com.adventnet.sym.webclient.admin;

import javax.servlet.http.HttpServletRequest;

public class MSPWebClientUtil {

    private MSPWebClientUtil() {
    }

    /**
     * The request attribute CUSTOMER_ID that the host's authentication sets; null when absent.
     */
    public static Long getCustomerID(HttpServletRequest request) {
        Object customerId = request.getAttribute("CUSTOMER_ID");
        if (customerId == null) {
            return null;
        }
        if (customerId instanceof Number) {
            return ((Number) customerId).longValue();
        }
        return Long.valueOf(customerId.toString());
    }
}
