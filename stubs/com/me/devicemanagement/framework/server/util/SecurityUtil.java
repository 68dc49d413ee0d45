// Stand-in of the host server: request checks of the web layer.
package com.me.devicemanagement.framework.server.util;

import javax.servlet.http.HttpServletRequest;

public class SecurityUtil {

    private SecurityUtil() {
    }

    /**
     * The request's URI as received (the servlet only stores it with the queued item).
     */
    public static String getNormalizedRequestURI(HttpServletRequest request) {
        return request.getRequestURI();
    }
}
