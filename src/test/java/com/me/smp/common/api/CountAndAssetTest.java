/*
 * Tests several count and asset endpoints over HTTP, seeding their tables with SQL first. It
 * covers whether the CGPolicySummary view has data for a group, the customer's managed domains,
 * DCM groups with paging, and a flag for whether any managed computer exists. It also covers
 * reading and storing the per-user left-tree navigation choice in UserParameter. Most requests go
 * through the body helper; requests that need a particular login use call.
 */
package com.me.smp.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.smp.common.HostTest;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CountAndAssetTest extends HostTest {

    private static String body(String path) throws Exception {
        return get(path).body();
    }

    @Test
    void viewHasDataOnlyWithALiveBitLockerPolicyOfTheGroup() throws Exception {
        String path = "/api/resourceAvailable?viewName=CGPolicySummary&customGroupId=100";
        group(100, "Alpha");
        sql("INSERT INTO FilterToCustomGroupRel VALUES (500, 100), (600, 200)");
        // Each of these policies differs from policy 104 in a single field: 101 by its type, 102
        // by the fifth column, and 103 by its filter 600, which maps to group 200. None of them
        // alone gives the view data.
        sql("INSERT INTO Policy VALUES (101, 'usb', 'DeviceControl', 2, FALSE, 500, 1), (102, 'gone', 'BitLocker', 2, TRUE, 500, 1), (103, 'other', 'BitLocker', 2, FALSE, 600, 1)");
        assertEquals(false, new JSONObject(body(path)).getBoolean("resourceAvailable"));
        sql("INSERT INTO Policy VALUES (104, 'disk', 'BitLocker', 2, FALSE, 500, 1)");
        assertEquals(true, new JSONObject(body(path)).getBoolean("resourceAvailable"));
        // a group-scoped login whose scope cannot be read gets no data from the unscoped query
        login(2, "scoped", 1);
        sql("DROP TABLE LoginScopeToCG");
        assertEquals(false, new JSONObject(call("GET", path, "scoped", null).body()).getBoolean("resourceAvailable"));
    }

    @Test
    void domainsOfTheCustomerSorted() throws Exception {
        sql("INSERT INTO ManagedDomain VALUES ('ZETA', 1), ('ALPHA', 1), ('OTHER', 2)");
        // Comparing the exact string checks three things: ALPHA sorts before ZETA, OTHER of
        // customer 2 is left out, and each domain maps to its own name.
        assertEquals("{\"domains\":{\"ALPHA\":\"ALPHA\",\"ZETA\":\"ZETA\"}}", body("/api/assets/domains"));
    }

    @Test
    void dcmGroupsByNameWithPaging() throws Exception {
        group(100, "Gamma");
        group(101, "Alpha");
        group(102, "Beta");
        // The trailing space comes from the groups helper, which appends a space after every name.
        assertEquals("Alpha Beta Gamma ", groups(""));
        // startIndex counts from 0. Over the sorted list Alpha, Beta, Gamma, skipping one and
        // taking one leaves Beta.
        assertEquals("Beta ", groups("?startIndex=1&limit=1"));
    }

    /**
     * Joins the groupName of each entry of cgs in response order, each followed by a space.
     */
    private static String groups(String query) throws Exception {
        StringBuilder names = new StringBuilder();
        for (Object g : new JSONObject(body("/api/assets/dcmgroups" + query)).getJSONArray("cgs")) {
            names.append(((JSONObject) g).getString("groupName")).append(' ');
        }
        return names.toString();
    }

    @Test
    void managedComputerPresenceFlag() throws Exception {
        assertEquals(0, new JSONObject(body("/api/assets/dcmmanagedcomputers")).getInt("managedComputer"));
        computer(101, "pc1", 1);
        computer(102, "pc2", 1);
        // Two computers still give 1, so the value is a presence flag and not a count.
        assertEquals(1, new JSONObject(body("/api/assets/dcmmanagedcomputers")).getInt("managedComputer"));
    }

    @Test
    void leftTreeShownUnlessStoredFalse() throws Exception {
        // With no stored UserParameter row, the tree is shown by default.
        assertEquals(true, new JSONObject(body("/api/assets/lefttree/status")).getBoolean("showLeftTree"));
        sql("INSERT INTO UserParameter VALUES (1, 'SHOW_TREE_NAVIGATION', 'false')");
        assertEquals(false, new JSONObject(body("/api/assets/lefttree/status")).getBoolean("showLeftTree"));
    }

    @Test
    void putLeftTreeStoresTheUsersChoice() throws Exception {
        assertEquals("Success", call("PUT", "/api/assets/lefttree/status", "admin", "{\"showLeftTree\":false}").body());
        // The admin's PUT is expected under USER_ID 1, with the choice stored as the text false.
        assertEquals("false", rows("SELECT PARAM_VALUE FROM UserParameter WHERE USER_ID = 1 AND PARAM_NAME = 'SHOW_TREE_NAVIGATION'").get(0)[0]);
    }

    @Test
    void putLeftTreeWithoutValueIs400() throws Exception {
        assertEquals(400, call("PUT", "/api/assets/lefttree/status", "admin", "{\"other\":true}").statusCode());
        // A body without showLeftTree is refused before any row is written.
        assertEquals(0, rows("SELECT * FROM UserParameter").size());
    }
}
