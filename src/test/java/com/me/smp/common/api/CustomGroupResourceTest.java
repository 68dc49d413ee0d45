/*
 * Tests the custom group endpoints over HTTP, using two groups and four computers seeded before
 * each test. Three calls are covered: the count of a group's computers, the paged and searchable
 * list of them, and the list of groups a login may see for a module. Further tests check which
 * combinations of role, login scope (LoginScopeToCG) and platform are refused with 403 or 400. The
 * count and names helpers turn each reply into an int or a string, so both successes and refusals
 * compare with assertEquals.
 */
package com.me.smp.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.smp.common.HostTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomGroupResourceTest extends HostTest {

    private static final String CG = "/api/smp/customgroups/";

    /**
     * The computers' third argument is what platformID filters on: platform 1 holds pc-a, pc-c and
     * pc-d, and platform 2 holds pc-b.
     */
    @BeforeEach
    void groups() throws Exception {
        group(100, "Alpha");
        group(200, "Beta");
        computer(101, "pc-a", 1, 100);
        computer(102, "pc-b", 2, 100);
        computer(103, "pc-c", 1, 100);
        computer(201, "pc-d", 1, 200);
    }

    /**
     * Returns resourceCount on status 200 and the negated status otherwise. A refusal therefore
     * reads as -403 and can never equal a count.
     */
    private static int count(String login, String query) throws Exception {
        var r = call("GET", CG + query, login, null);
        return r.statusCode() == 200 ? new JSONObject(r.body()).getInt("resourceCount") : -r.statusCode();
    }

    /**
     * With key null, the body is a top-level array read by resourceName; otherwise the array under
     * key is read by groupName. Any status other than 200 comes back as its number in text.
     */
    private static String names(String path, String login, String key) throws Exception {
        var r = call("GET", path, login, null);
        if (r.statusCode() != 200) {
            return String.valueOf(r.statusCode());
        }
        JSONArray list = key == null ? new JSONArray(r.body()) : new JSONObject(r.body()).getJSONArray(key);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            s.append(list.getJSONObject(i).optString(key == null ? "resourceName" : "groupName")).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    void countOfTheGroupsComputersOnThePlatform() throws Exception {
        assertEquals(2, count("admin", "100/resources/count?module=3&platformID=1"));
        // Platform 4 counts all three computers of group 100, whatever their platform value, while
        // platform 1 counts only pc-a and pc-c.
        assertEquals(3, count("admin", "100/resources/count?module=3&platformID=4"));
    }

    @Test
    void listWithSearchAndPaging() throws Exception {
        assertEquals("pc-a pc-c", names(CG + "100/resources?module=1&platformID=1", "admin", null));
        // Skipping one and taking one of pc-a and pc-c leaves pc-c.
        assertEquals("pc-c", names(CG + "100/resources?module=1&platformID=1&startIndex=1&limit=1", "admin", null));
        // The search text -C finds pc-c, so the search ignores case.
        assertEquals("pc-c", names(CG + "100/resources?module=1&platformID=1&searchStr=-C", "admin", null));
    }

    @Test
    void groupsTheCallerMaySeeForTheModule() throws Exception {
        assertEquals("Alpha Beta", names("/api/smp/customgroups?moduleID=3", "admin", "cgs"));
        login(2, "scoped", 1, "DeviceControlMgmt_Read");
        // Login 2 is scoped to group 200 only, so it sees Beta and not Alpha.
        sql("INSERT INTO LoginScopeToCG VALUES (2, 200)");
        assertEquals("Beta", names("/api/smp/customgroups?moduleID=3", "scoped", "cgs"));
        assertEquals("400", names("/api/smp/customgroups?moduleID=2", "scoped", "cgs"));
    }

    @Test
    void moduleRoleIsNeeded() throws Exception {
        login(2, "manager", 0, "DeviceControlMgmt_Admin");
        // Holding DeviceControlMgmt_Admin without DeviceControlMgmt_Read gets both the count and
        // the list refused.
        assertEquals(-403, count("manager", "100/resources/count?module=3&platformID=1"));
        assertEquals("403", names(CG + "100/resources?module=3&platformID=1", "manager", null));
        // a scoped reader who is no module admin skips the count's scope test, not the list's
        login(3, "reader", 1, "DeviceControlMgmt_Read");
        assertEquals(2, count("reader", "100/resources/count?module=3&platformID=1"));
        var r = call("GET", CG + "100/resources?module=3&platformID=1", "reader", null);
        assertEquals(403, r.statusCode());
        // Checking the body separates this scope refusal from the bare 403 of a missing role.
        assertTrue(r.body().contains("RESOURCE_NOT_IN_SCOPE"), r.body());
    }

    @Test
    void scopedModuleAdminSeesOnlyItsGroups() throws Exception {
        login(2, "scoped", 1, "DeviceControlMgmt_Admin", "DeviceControlMgmt_Read");
        sql("INSERT INTO LoginScopeToCG VALUES (2, 200)");
        // Unlike the reader above, this login also holds the admin role, so a count on group 100,
        // which lies outside its scope, is refused as well.
        assertEquals(-403, count("scoped", "100/resources/count?module=3&platformID=1"));
        assertEquals("403", names(CG + "100/resources?module=3&platformID=1", "scoped", null));
        assertEquals(1, count("scoped", "200/resources/count?module=3&platformID=1"));
        assertEquals("pc-d", names(CG + "200/resources?module=3&platformID=1", "scoped", null));
        // count skips the scope test for All_Managed_Computer, the list does not
        login(3, "allscope", 1, "DeviceControlMgmt_Admin", "DeviceControlMgmt_Read", "All_Managed_Computer");
        assertEquals(2, count("allscope", "100/resources/count?module=3&platformID=1"));
        assertEquals("403", names(CG + "100/resources?module=3&platformID=1", "allscope", null));
    }

    @Test
    void platformMustSuitTheModule() throws Exception {
        // Module 2 with platform 2 and module 3 with platform 3 are refused. Module 3 with
        // platform 2 counts pc-b, and module 1 with platform 2 refuses the list.
        assertEquals(-403, count("admin", "100/resources/count?module=2&platformID=2"));
        assertEquals(-403, count("admin", "100/resources/count?module=3&platformID=3"));
        assertEquals(1, count("admin", "100/resources/count?module=3&platformID=2"));
        assertEquals("403", names(CG + "100/resources?module=1&platformID=2", "admin", null));
    }
}
