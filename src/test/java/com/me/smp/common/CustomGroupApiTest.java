/*
 * Drives the custom-group REST endpoints under /dcapi/customgroups through the running example
 * host and checks both the JSON replies and the rows they leave behind. Every test starts from the
 * same fixture: static groups 200 "Alpha" and 201 "Beta", computer 100 in group 200 and computer
 * 101 in no group. send() folds the HTTP status into the reply JSON, so code() can read the status
 * alone, while column() and members() read table state back after a call. Each validation test
 * sends one bad request per case and then confirms the tables are unchanged.
 */
package com.me.smp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CustomGroupApiTest extends HostTest {

    @BeforeEach
    void groups() throws Exception {
        group(200, "Alpha");
        group(201, "Beta");
        // The trailing group id puts pc1 in group 200; pc2 gets no group, so Beta starts empty.
        computer(100, "pc1", 1, 200);
        computer(101, "pc2", 1);
    }

    private static JSONObject send(String method, String path, String login, String body) throws Exception {
        var response = call(method, path, login, body);
        // The body must parse as a JSON object even on 400 or 401, or this throws before any
        // assert runs; the status is added under "http".
        return new JSONObject(response.body()).put("http", response.statusCode());
    }

    private static int code(String method, String path, String login, String body) throws Exception {
        return send(method, path, login, body).getInt("http");
    }

    /**
     * Collects the first column of each row in query order, so a query's ORDER BY decides the list
     * order.
     */
    private static List<Object> column(String sql, Object... params) throws Exception {
        List<Object> values = new ArrayList<>();
        for (Object[] row : rows(sql, params)) {
            values.add(row[0]);
        }
        return values;
    }

    private static List<Object> members(long group) throws Exception {
        // Sorted ascending so the expected lists don't depend on insertion order.
        return column("SELECT MEMBER_RESOURCE_ID FROM CustomGroupMemberRel WHERE GROUP_RESOURCE_ID = ? ORDER BY 1", group);
    }

    @Test
    void getAllCustomGroups() throws Exception {
        group(202, "Gamma");
        // Group 203 has a name that sorts first and a CustomGroup row whose second value is 2
        // instead of 1. With limit 5, the expected Beta then 202 follow if 203 is left out and
        // startindex=1 skips one of Alpha, Beta and Gamma.
        sql("INSERT INTO Resource (RESOURCE_ID, NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (203, 'Aaa users', 101, 1)");
        sql("INSERT INTO CustomGroup VALUES (203, 2, 1, '', TRUE, 'admin')");
        JSONArray groups = send("GET", "/dcapi/customgroups?startindex=1&limit=5", "admin", null).getJSONArray("custom_groups");
        assertEquals(2, groups.length());
        assertEquals("Beta", groups.getJSONObject(0).get("group_name"));
        assertEquals(202L, groups.getJSONObject(1).getLong("group_id"));
    }

    @Test
    void getGroupDetails() throws Exception {
        // Gives Beta a member before its details are fetched; the expected WORKGROUP comes from
        // the group() helper.
        sql("INSERT INTO CustomGroupMemberRel VALUES (201, 101)");
        JSONObject group = send("GET", "/dcapi/customgroups/details?groupid=201", "admin", null).getJSONObject("custom_group");
        assertEquals("Beta", group.get("group_name"));
        assertEquals(1, group.getInt("group_type"));
        assertEquals("WORKGROUP", group.get("domain_netbios_name"));
    }

    @Test
    void getCustomGroupMembers() throws Exception {
        // The members sit in a nested custom_group object, and RESOURCE_ID comes back as the
        // string "100".
        JSONArray members = send("GET", "/dcapi/customgroups/members?groupid=200", "admin", null).getJSONObject("custom_group").getJSONArray("CUSTOM_GROUP_MEMBERS");
        assertEquals(1, members.length());
        assertEquals("100", members.getJSONObject(0).get("RESOURCE_ID"));
        assertEquals("pc1", members.getJSONObject(0).get("COMPUTER_NAME"));
    }

    @Test
    void addCustomGroup() throws Exception {
        // 201 is the expected status; memberids [101] puts pc2 in the new group.
        assertEquals(201, code("POST", "/dcapi/customgroups", "admin", "{\"name\":\"Sales\",\"description\":\"d 1\",\"group_type\":1,\"group_category\":1,\"memberids\":[101]}"));
        Object[] group = rows("SELECT R.RESOURCE_ID, R.CUSTOMER_ID, CG.GROUP_TYPE, CG.DESCRIPTION, CG.CREATED_BY FROM Resource R JOIN CustomGroup CG ON CG.RESOURCE_ID = R.RESOURCE_ID WHERE R.NAME = 'Sales'").get(0);
        // List.equals compares elements with equals, so the types must match: the customer id as
        // Long 1L and the group type as Integer 1.
        assertEquals(List.of(1L, 1, "d 1", "admin"), List.of(group[1], group[2], group[3], group[4]));
        assertEquals(List.of(101L), members((Long) group[0]));
        // Exactly one EventLog row with code 1201 is expected, and it carries the new group's
        // name.
        assertEquals(List.of("Sales"), column("SELECT MESSAGE_ARGS FROM EventLog WHERE EVENT_CODE = 1201"));
    }

    @Test
    void deleteCustomGroup() throws Exception {
        // groupids mixes a number and a numeric string, and both groups are deleted. A single 1203
        // event row is expected for the two groups.
        assertEquals(200, code("POST", "/dcapi/customgroups/delete", "admin", "{\"groupids\":[200,\"201\"]}"));
        assertEquals(List.of(), column("SELECT RESOURCE_ID FROM Resource WHERE RESOURCE_TYPE = 101"));
        assertEquals(List.of(), members(200));
        assertEquals(List.of("admin"), column("SELECT LOGIN_NAME FROM EventLog WHERE EVENT_CODE = 1203"));
    }

    @Test
    void addMembersToCG() throws Exception {
        sql("INSERT INTO Resource (RESOURCE_ID, NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (102, 'pc3', 1, 1)");
        // 102 has only a Resource row, without the managed-computer rows that computer() adds. It
        // is not added, yet the call still returns 201, and 100 is not duplicated.
        assertEquals(201, code("POST", "/dcapi/customgroups/addmembers", "admin", "{\"group_id\":200,\"memberids\":[101,102]}"));
        assertEquals(List.of(100L, 101L), members(200));
    }

    @Test
    void removeMembersFromCG() throws Exception {
        sql("INSERT INTO CustomGroupMemberRel VALUES (200, 101)");
        // A string group_id is accepted, and the unknown member 105 doesn't fail the call; only
        // 100 is removed.
        assertEquals(201, code("POST", "/dcapi/customgroups/removemembers", "admin", "{\"group_id\":\"200\",\"memberids\":[100,105]}"));
        assertEquals(List.of(101L), members(200));
    }

    @Test
    void readValidation() throws Exception {
        // bob has scope 1, so he can only reach the groups listed in LoginScopeToCG; the next line
        // grants him group 201.
        login(2, "bob", 1, "Common_Write");
        sql("INSERT INTO LoginScopeToCG VALUES (2, 201)");
        // The cases are a missing groupid, a non-numeric groupid, a negative groupid, a
        // non-numeric limit and an empty startindex. The path is passed as the failure message.
        for (String path : new String[] {"details", "details?groupid=2x", "members", "members?groupid=-1", "?limit=a", "?startindex="}) {
            assertEquals(400, code("GET", "/dcapi/customgroups/" + path, "admin", null), path);
        }
        // Group 200 is outside bob's scope, so he gets 401 there, but he can read group 201 on the
        // next line.
        assertEquals(401, code("GET", "/dcapi/customgroups/members?groupid=200", "bob", null));
        assertEquals("Beta", send("GET", "/dcapi/customgroups/members?groupid=201", "bob", null).getJSONObject("custom_group").get("group_name"));
    }

    @Test
    void addValidation() throws Exception {
        login(2, "bob", 0, "Common_Write");
        String ok = "\"group_type\":1,\"group_category\":1,\"memberids\":[101]";
        // The bodies, in order, have a ';' in the name, reuse the existing name Alpha, put '<x>'
        // in the description, set group_type 2, omit group_category, send empty memberids, and
        // lack a name.
        for (String body : new String[] {"\"name\":\"a;b\"," + ok, "\"name\":\"Alpha\"," + ok, "\"name\":\"N\",\"description\":\"<x>\"," + ok,
                "\"name\":\"N\",\"group_type\":2,\"group_category\":1,\"memberids\":[101]", "\"name\":\"N\",\"group_type\":1,\"memberids\":[101]",
                "\"name\":\"N\",\"group_type\":1,\"group_category\":1,\"memberids\":[]", ok}) {
            assertEquals(400, code("POST", "/dcapi/customgroups", "admin", "{" + body + "}"), body);
        }
        // bob has scope 0 and Common_Write, and he is still refused with 401.
        assertEquals(401, code("POST", "/dcapi/customgroups", "bob", "{\"name\":\"N\"," + ok + "}"));
        // Only the two fixture groups remain, so none of the rejected requests created a group.
        assertEquals(List.of(200L, 201L), column("SELECT RESOURCE_ID FROM Resource WHERE RESOURCE_TYPE = 101 ORDER BY 1"));
    }

    @Test
    void changeValidation() throws Exception {
        login(2, "bob", 0, "Common_Write");
        // Group 201 is made non-editable and given member 101, so the cases below can check that
        // neither changes.
        sql("UPDATE CustomGroup SET IS_EDITABLE = FALSE WHERE RESOURCE_ID = 201");
        sql("INSERT INTO CustomGroupMemberRel VALUES (201, 101)");
        // The delete cases include the non-editable group 201 next to 200, and 200 must survive
        // too, so one bad id rejects the whole request. The other cases use ids that are
        // non-numeric, missing, unknown (999) or negative given as a string.
        String[][] cases = {{"delete", "{\"groupids\":[200,201]}"}, {"delete", "{\"groupids\":[200,\"x\"]}"}, {"delete", "{}"},
            {"addmembers", "{\"group_id\":201,\"memberids\":[100]}"}, {"addmembers", "{\"group_id\":\"2a\",\"memberids\":[101]}"},
            {"addmembers", "{\"group_id\":200,\"memberids\":[101,\"z\"]}"}, {"addmembers", "{\"group_id\":200,\"memberids\":[999]}"},
            {"removemembers", "{\"group_id\":201,\"memberids\":[101]}"}, {"removemembers", "{\"memberids\":[100]}"},
            {"removemembers", "{\"group_id\":200,\"memberids\":[\"-100\"]}"}};
        for (String[] c : cases) {
            assertEquals(400, code("POST", "/dcapi/customgroups/" + c[0], "admin", c[1]), c[0] + c[1]);
        }
        for (String path : new String[] {"delete", "addmembers", "removemembers"}) {
            // One body carries the fields of all three endpoints, so the same request reaches each
            // of them past input checks and must still be refused.
            assertEquals(401, code("POST", "/dcapi/customgroups/" + path, "bob", "{\"groupids\":[200],\"group_id\":200,\"memberids\":[100]}"), path);
        }
        // The three reads confirm that none of the refused calls changed the groups or their
        // members.
        assertEquals(List.of(200L, 201L), column("SELECT RESOURCE_ID FROM Resource WHERE RESOURCE_TYPE = 101 ORDER BY 1"));
        assertEquals(List.of(100L), members(200));
        assertEquals(List.of(101L), members(201));
    }
}
