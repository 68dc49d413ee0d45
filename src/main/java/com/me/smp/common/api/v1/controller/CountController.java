/*
 * Exposes a GET endpoint at resourceAvailable that reports, for a named view, the availability
 * value CountService computes from that view's ViewContext. The viewName request parameter is
 * required, and the name ScheduleReportView is redirected to ScheduledReportTasks before the
 * context is built.
 */
package com.me.smp.common.api.v1.controller;

import com.adventnet.client.view.web.ViewContext;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.smp.common.api.v1.model.CountResult;
import com.me.smp.common.api.v1.service.CountService;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("resourceAvailable")
public class CountController {

    private static Logger logger = Logger.getLogger("SecurityAddonLogger");

    @GET
    @Produces({MediaType.TEXT_PLAIN, MediaType.APPLICATION_JSON})
    public CountResult getCountView(@Context HttpServletRequest request) throws DCAPIException {
        CountService countService = CountService.getInstance();
        CountResult response = new CountResult();
        String viewName = request.getParameter("viewName");
        // A missing viewName is a client error; an empty string passes this check and is left to
        // the view lookup.
        if (viewName == null) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "viewName is missing");
        }
        // The trim is used only for this comparison, so any other name is passed on exactly as
        // received.
        if (viewName.trim().equals("ScheduleReportView")) {
            viewName = "ScheduledReportTasks";
        }
        // Built outside the try, so a failure here propagates unchanged rather than being wrapped
        // as INTERNAL_SERVER_ERROR.
        ViewContext viewCtx = ViewContext.getViewContext(viewName, request);
        try {
            response.setResourceAvailable(countService.getViewNameCount(viewCtx));
            logger.log(Level.INFO, "Gathered the status of viewName = " + viewName + " With Status: " + response.getResourceAvailable());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while Getting the count of viewName=" + viewName + "Error: " + e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + e.getStackTrace());
        }
        return response;
    }
}
