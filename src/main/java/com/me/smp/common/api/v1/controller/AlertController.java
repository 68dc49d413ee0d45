/*
 * Serves alert messages for a module and reads or clears the security add-on overlay flag, under
 * the "alert" path. Alerts come from AlertAPIUtil as maps, and each map is copied into an
 * AlertDetailsBean inside one wrapper. The overlay GET combines SECURITY_ADDON_UI_OVERLAY with
 * SECURITY_ADDON_UI_PAGE_APPLICABLE, which AddonInternalController removes or sets to "No". The
 * POST writes "false" to the overlay parameter, so later GETs return "false". Failures surface as
 * DCAPIException with an HTTP status.
 */
package com.me.smp.common.api.v1.controller;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.alerts.AlertAPIUtil;
import com.me.smp.common.api.v1.model.AlertWrapperBean;
import com.me.smp.common.api.v1.model.helpermodel.AlertDetailsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("alert")
public class AlertController {
    private static Logger logger = Logger.getLogger("SMPAPILogger");

    private static AlertController alertController = null;

    public static AlertController getInstance() {
        if (alertController == null) {
            alertController = new AlertController();
        }
        return alertController;
    }

    @GET
    @Path("/messages")
    @Produces({"application/json", "text/plain"})
    public AlertWrapperBean getAlertMessages(@QueryParam("moduleId") String moduleId) throws DCAPIException {
        AlertWrapperBean alertWrapperBean = new AlertWrapperBean();
        try {
            // matches() needs the whole string to be digits, so "", "12a" and "-1" are rejected. A
            // digit string too long for a long makes parseLong throw, and that is reported as an
            // internal error.
            String regex = "\\d+";
            if (moduleId == null || !moduleId.matches(regex)) {
                logger.log(Level.WARNING, "Provided moduleId is not a valid digit");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "moduleId should be a digit");
            }
            List<HashMap<String, Object>> mapList = AlertAPIUtil.getInstance().getAlertsByModule(Long.parseLong(moduleId));
            List<AlertDetailsBean> alertDetailsBeans = new ArrayList<>();
            // Each map becomes one bean, and an empty list yields a wrapper with an empty list.
            for (HashMap<String, Object> map : mapList) {
                AlertDetailsBean alertDetailsBean = new AlertDetailsBean();
                alertDetailsBean.fillDataFromMap(map);
                alertDetailsBeans.add(alertDetailsBean);
            }
            alertWrapperBean.setAlertDetailsBeans(alertDetailsBeans);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming trashTemporaryAccess response" + sme);
            throw sme;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while forming trashTemporaryAccess response" + ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
        return alertWrapperBean;
    }


    @GET
    @Path("/addonoverlay")
    @Produces({"application/json", "text/plain"})
    public String getOverlayState() throws DCAPIException {
        String renderSecAddonOverlay = "false";
        try {
            String overlayStatus = SyMUtil.getSyMParameter("SECURITY_ADDON_UI_OVERLAY");
            // A missing overlay parameter is treated as "false".
            overlayStatus = (overlayStatus == null) ? "false" : overlayStatus;
            String renderSecurityAddonUIPage = SyMUtil.getSyMParameter("SECURITY_ADDON_UI_PAGE_APPLICABLE");
            // For example, with the page parameter absent and the overlay set to "TRUE", the
            // stored "TRUE" is returned in its own case. With the page parameter set to "No", the
            // result stays "false".
            if ((renderSecurityAddonUIPage == null || renderSecurityAddonUIPage.equalsIgnoreCase("Yes")) && overlayStatus.equalsIgnoreCase("true")) {
                renderSecAddonOverlay = overlayStatus;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting secaddon overlay response" + ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
        return renderSecAddonOverlay;
    }

    @POST
    @Path("/addonoverlay")
    @Produces({"application/json", "text/plain"})
    @Consumes({"application/json", "text/plain"})
    public String disableOverlayStatus() throws DCAPIException {
        // "false" is the value written. The method returns "true" once the write succeeds, and a
        // failure throws instead of returning.
        String updateStatus = "false";
        try {
            SyMUtil.updateSyMParameter("SECURITY_ADDON_UI_OVERLAY", updateStatus);
            updateStatus = "true";
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting secaddon overlay response" + ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace());
        }
        return updateStatus;
    }
}
