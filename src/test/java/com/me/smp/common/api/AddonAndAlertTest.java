/*
 * Calls the security add-on and alert endpoints under /api as admin through HostTest's get() and
 * call(), then checks SyMParameter, AddOn and SMPAlerts by SQL. param() returns one parameter's
 * value, or null when its row is absent. enabled() folds the whole AddOn table into one
 * "id:enabled" string ordered by id, so the state of the table fits in a single assert.
 */
package com.me.smp.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.smp.common.HostTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AddonAndAlertTest extends HostTest {

    private static Object param(String name) throws Exception {
        var r = rows("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = ?", name);
        return r.isEmpty() ? null : r.get(0)[0];
    }

    private static String enabled() throws Exception {
        // H2's LISTAGG joins every row into one string, so the query always returns exactly one
        // row.
        return rows("SELECT LISTAGG(ADD_ON_ID || ':' || ENABLED, ',') WITHIN GROUP (ORDER BY ADD_ON_ID) FROM AddOn").get(0)[0].toString();
    }

    @Test
    void renderLinkRemovesTheParameter() throws Exception {
        sql("INSERT INTO SyMParameter VALUES ('SECURITY_ADDON_UI_PAGE_APPLICABLE', 'No')");
        assertEquals(200, get("/api/secaddon/renderlink").statusCode());
        // The row is deleted, not set to another value, so param() sees no row.
        assertEquals(null, param("SECURITY_ADDON_UI_PAGE_APPLICABLE"));
    }

    @Test
    void hideLinkSetsNo() throws Exception {
        assertEquals(200, get("/api/secaddon/hidelink").statusCode());
        assertEquals("No", param("SECURITY_ADDON_UI_PAGE_APPLICABLE"));
    }

    @Test
    void disableAddonTurnsOnlyThatAddonOff() throws Exception {
        get("/api/secaddon/disableaddon?addonName=SecureUSB");
        // Only add-on 5 is switched off.
        assertEquals("1:TRUE,2:TRUE,3:TRUE,4:TRUE,5:FALSE", enabled());
        get("/api/secaddon/disableaddon?addonName=bitlocker");
        // The lower-case "bitlocker" still matches add-on 2, and add-on 5 stays off.
        assertEquals("1:TRUE,2:FALSE,3:TRUE,4:TRUE,5:FALSE", enabled());
    }

    @Test
    void alertsOfTheModuleNewestFirst() throws Exception {
        // 'other' belongs to module 1 and must be left out. 'new' must come first; it has the
        // larger values in the last two columns.
        sql("INSERT INTO SMPAlerts VALUES (1, 3, 'old', 'm', 1, 100), (2, 3, 'new', 'm', 2, 200), (3, 1, 'other', 'm', 1, 300)");
        JSONArray alerts = new JSONObject(get("/api/alert/messages?moduleId=3").body()).getJSONArray("alerts");
        assertEquals(2, alerts.length());
        assertEquals("new", alerts.getJSONObject(0).getString("title"));
        assertEquals("old", alerts.getJSONObject(1).getString("title"));
    }

    @Test
    void alertModuleIdMustBeDigits() throws Exception {
        // A moduleId with a non-digit, or no moduleId at all, is rejected with 400.
        assertEquals(400, get("/api/alert/messages?moduleId=3a").statusCode());
        assertEquals(400, get("/api/alert/messages").statusCode());
    }

    @Test
    void overlayShownOnlyWhileOnAndPageApplicable() throws Exception {
        sql("INSERT INTO SyMParameter VALUES ('SECURITY_ADDON_UI_OVERLAY', 'true')");
        // The reply is a bare "true" or "false". A page-applicable value of 'No' hides the overlay
        // even while the overlay flag is on.
        assertEquals("true", get("/api/alert/addonoverlay").body());
        sql("INSERT INTO SyMParameter VALUES ('SECURITY_ADDON_UI_PAGE_APPLICABLE', 'No')");
        assertEquals("false", get("/api/alert/addonoverlay").body());
    }

    @Test
    void postOverlayTurnsItOff() throws Exception {
        sql("INSERT INTO SyMParameter VALUES ('SECURITY_ADDON_UI_OVERLAY', 'true')");
        // The POST reply is "true", while the stored parameter becomes "false".
        assertEquals("true", call("POST", "/api/alert/addonoverlay", "admin", "{}").body());
        assertEquals("false", param("SECURITY_ADDON_UI_OVERLAY"));
    }
}
