// Stand-in of the host server: the error codes of the REST API.
package com.me.dc.common.api.response;

public class DCAPIErrorCodes {

    public static final String INCORRECT_REQUEST_DATA = "INCORRECT_REQUEST_DATA";
    public static final String ACCESS_DENIED = "ACCESS_DENIED";
    public static final String RESOURCE_NOT_IN_SCOPE = "RESOURCE_NOT_IN_SCOPE";
    public static final String INTERNAL_ERROR = "INTERNAL_ERROR";

    private DCAPIErrorCodes() {
    }
}
