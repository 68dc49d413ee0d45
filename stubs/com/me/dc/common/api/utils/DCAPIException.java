// Stand-in of the host server: the REST API's error, carrying its own HTTP status and JSON body {"error_code", "error_description"}.
package com.me.dc.common.api.utils;

import com.me.dc.common.api.response.DCAPIErrorCodes;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class DCAPIException extends WebApplicationException {

    public DCAPIException(Response.Status status, String errorCode, String errorDescription) {
        super(errorDescription, buildResponse(status, errorCode, errorDescription));
    }

    /**
     * The status follows from the code: INCORRECT_REQUEST_DATA 400, ACCESS_DENIED and
     * RESOURCE_NOT_IN_SCOPE 403, any other 500.
     */
    public DCAPIException(String errorCode, String errorDescription) {
        this(statusOf(errorCode), errorCode, errorDescription);
    }

    private static Response.Status statusOf(String errorCode) {
        if (DCAPIErrorCodes.INCORRECT_REQUEST_DATA.equals(errorCode)) {
            return Response.Status.BAD_REQUEST;
        }
        if (DCAPIErrorCodes.ACCESS_DENIED.equals(errorCode) || DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE.equals(errorCode)) {
            return Response.Status.FORBIDDEN;
        }
        return Response.Status.INTERNAL_SERVER_ERROR;
    }

    private static Response buildResponse(Response.Status status, String errorCode, String errorDescription) {
        JSONObject body = new JSONObject();
        body.put("error_code", errorCode == null ? JSONObject.NULL : errorCode);
        body.put("error_description", errorDescription == null ? JSONObject.NULL : errorDescription);
        return Response.status(status == null ? Response.Status.INTERNAL_SERVER_ERROR : status).entity(body.toString()).type(MediaType.APPLICATION_JSON_TYPE).build();
    }
}
