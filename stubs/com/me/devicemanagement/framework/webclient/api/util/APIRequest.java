// Stand-in of the host server: an API call's parameters (query parameters and JSON body), with the caller's loginid.
package com.me.devicemanagement.framework.webclient.api.util;

import java.util.HashMap;

public class APIRequest {

    private final HashMap<String, Object> parameterList;

    /**
     * The host fills the map: query parameters as Strings, the JSON body's values as org.json
     * gives them (arrays as JSONArray), and "loginid".
     */
    public APIRequest(HashMap<String, Object> parameterList) {
        this.parameterList = parameterList == null ? new HashMap<>() : parameterList;
    }

    public HashMap getParameterList() {
        return parameterList;
    }
}
