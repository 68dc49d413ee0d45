/*
 * Exposes GET endpoints under "secaddon" that show or hide the Security Addon UI page and disable
 * an add-on by name. The show and hide endpoints work only through the
 * SECURITY_ADDON_UI_PAGE_APPLICABLE parameter, which AlertController.getOverlayState reads back.
 * Each endpoint answers with a map holding one "result" entry. For show and hide, a failure is
 * logged and its message becomes the result instead of being thrown.
 */
package com.me.smp.common.api.v1.controller;

import com.adventnet.sym.server.util.SyMUtil;
import com.me.smp.common.api.v1.service.AddonService;
import com.me.smp.common.api.v1.service.SecureUSBService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@Path("secaddon")
public class AddonInternalController {

    private static Logger logger = Logger.getLogger("SecurityAddonLogger");


    @GET
    @Path("/renderlink")
    @Produces({"application/json", "text/plain"})
    public Map<String, Object> renderSecurityAddon() {
        Map<String, Object> resultMap = new HashMap<>();
        try {
            // The parameter is removed rather than set to "Yes" because getOverlayState treats a
            // missing value the same as "Yes".
            SyMUtil.deleteSyMParameter("SECURITY_ADDON_UI_PAGE_APPLICABLE");
            resultMap.put("result", "Security Addon UI will be visible now");
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception while forming renderSecurityAddon response" + exp);
            resultMap.put("result", exp.getMessage());
        }
        return resultMap;
    }

    @GET
    @Path("/hidelink")
    @Produces({"application/json", "text/plain"})
    public Map<String, Object> hideSecurityAddon() {
        Map<String, Object> resultMap = new HashMap<>();
        try {
            // "No" fails the null-or-"Yes" check in getOverlayState, so the overlay is reported as
            // "false" whatever SECURITY_ADDON_UI_OVERLAY holds.
            SyMUtil.updateSyMParameter("SECURITY_ADDON_UI_PAGE_APPLICABLE", "No");
            resultMap.put("result", "Security Addon UI will not be visible");
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception while forming renderSecurityAddon response" + exp);
            resultMap.put("result", exp.getMessage());
        }
        return resultMap;
    }

    @GET
    @Path("/disableaddon")
    @Produces({"application/json", "text/plain"})
    public Map<String, Object> disableAddon(@QueryParam("addonName") String addonName) {
        Map<String, Object> resultMap = new HashMap<>();
        AddonService addonService = new AddonService();
        // The match ignores case. A null addonName never matches, because equalsIgnoreCase(null)
        // returns false, so it goes to AddonService.
        if ("SecureUSB".equalsIgnoreCase(addonName)) {
            SecureUSBService secureUSBService = new SecureUSBService();
            resultMap.put("result", secureUSBService.disableAddon()); // only disable USBSecurity Add-on
        } else {
            resultMap.put("result", addonService.disableAddon(addonName)); //No I18N
        }
        return resultMap;
    }
}
