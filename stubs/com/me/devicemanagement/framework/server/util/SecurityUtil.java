// Stand-in of the host server: request checks of the web layer.
package com.me.devicemanagement.framework.server.util;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

public class SecurityUtil {

    private SecurityUtil() {
    }

    /**
     * The request's path with path parameters (";...") dropped, repeated slashes collapsed and
     * "." and ".." segments resolved; null when the request has no URI.
     */
    public static String getNormalizedRequestURI(HttpServletRequest request) {
        String uri = request.getRequestURI();
        if (uri == null) {
            return null;
        }
        StringBuilder path = new StringBuilder();
        for (String segment : uri.split("/", -1)) {
            int semicolon = segment.indexOf(';');
            path.append(semicolon >= 0 ? segment.substring(0, semicolon) : segment).append('/');
        }
        String cleaned = path.substring(0, path.length() - 1).replaceAll("/{2,}", "/");
        try {
            return new URI(null, null, cleaned, null).normalize().getPath();
        } catch (Exception ex) {
            return cleaned;
        }
    }
}
