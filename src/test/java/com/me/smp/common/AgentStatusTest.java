/*
 * End-to-end tests of the agent status endpoint. They post JSON bodies through HostTest's call and
 * check database rows with rowLists. They cover the add-on status upsert under action 105 and
 * inventory storage under action 5, which depends on the PRODUCT_CODE parameter. They also check
 * that bodies naming another resource, or requests with certain computer, domain or customer
 * values, store nothing.
 */
package com.me.smp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class AgentStatusTest extends HostTest {

    /**
     * RESOURCE_ID and NAME are filled in by String.format; the expected rows show COMPUTER_TYPE
     * "2" and CUSTOMER_ID "1" stored as numbers 2 and 1L.
     */
    private static final String INVENTORY = "{\"RESOURCE_ID\":\"%s\",\"NAME\":\"%s\",\"OS_VERSION\":\"10\",\"OS_NAME\":\"Windows\","
            + "\"SERVICE_PACK\":\"SP1\",\"SYSTEM_TYPE\":\"x64\",\"COMPUTER_TYPE\":\"2\",\"CUSTOMER_ID\":\"1\"}";

    private static int post(int action, String body) throws Exception {
        return post("", action, body);
    }

    /** A parameter in front (e.g. "domainName=x&") wins over the same one after it. */
    private static int post(String front, int action, String body) throws Exception {
        // Every request claims resource 100 as pc1 in WORKGROUP for customer 1, so a body naming
        // another resource id does not match it.
        return call("POST", "/agent/smpstatus?" + front + "actionToCall=" + action + "&resourceid=100&computerName=pc1&domainName=WORKGROUP&customerId=1", null, body).statusCode();
    }

    private static String status(String resource, int status, String version) {
        return "{\"resource_id\":\"" + resource + "\",\"components\":[{\"add_on_name\":\"devicecontrol\",\"status\":" + status
                + ",\"version\":\"" + version + "\",\"previous_version\":\"1.0\",\"remarks\":\"ok\"}]}";
    }

    private static List<Object> statusRows() throws Exception {
        return rowLists("SELECT RESOURCE_ID, ADD_ON_ID, STATUS, AGENT_VERSION FROM UESAgentStatusToResource");
    }

    private static List<Object> inventory() throws Exception {
        return rowLists("SELECT RESOURCE_ID, NAME, COMPUTER_TYPE, CUSTOMER_ID FROM InvSystemInfo ORDER BY 1");
    }

    @Test
    void componentStatusInsertedThenUpdated() throws Exception {
        assertEquals(200, post(105, status("100", 1, "2.0")));
        // One post leaves exactly one row, resource 100 with ADD_ON_ID 1, status 1 and version
        // 2.0; the second post changes that row in place rather than adding one.
        assertEquals(List.of(List.of(100L, 1L, 1, "2.0")), statusRows());
        assertEquals(200, post(105, status("100", 2, "2.1")));
        assertEquals(List.of(List.of(100L, 1L, 2, "2.1")), statusRows());
    }

    @Test
    void inventoryOnlyForProductsThatAllowIt() throws Exception {
        assertEquals(200, post(5, String.format(INVENTORY, 100, "pc1")));
        assertEquals(List.of(List.of(100L, "pc1", 2, 1L)), inventory());
        // ACP takes it too; without RESOURCE_ID the computer is found by computer_name and domain_netbios_name
        computer(101, "pc2", 1);
        sql("UPDATE SyMParameter SET PARAM_VALUE = 'ACP' WHERE PARAM_NAME = 'PRODUCT_CODE'");
        assertEquals(200, post(5, String.format(INVENTORY, 0, "pc2").replace("\"RESOURCE_ID\":\"0\"", "\"computer_name\":\"pc2\",\"domain_netbios_name\":\"WORKGROUP\"")));
        sql("UPDATE SyMParameter SET PARAM_VALUE = 'VMP' WHERE PARAM_NAME = 'PRODUCT_CODE'");
        // Under VMP the post is refused with 403 and pc1 keeps its name; the final check also
        // shows the ACP post stored pc2 as resource 101.
        assertEquals(403, post(5, String.format(INVENTORY, 100, "pc1-vmp")));
        assertEquals(List.of(List.of(100L, "pc1", 2, 1L), List.of(101L, "pc2", 2, 1L)), inventory());
    }

    @Test
    void payloadOfAnotherResourceOrUnsafeFileNameIsDropped() throws Exception {
        // Each string goes in front of the fixed parameters, so its value overrides computerName,
        // domainName or customerId; %2F and %3A are URL-encoded '/' and ':'.
        for (String unsafe : new String[] {"computerName=..&", "domainName=a%2Fb&", "customerId=1%3A&"}) {
            assertEquals(403, post(unsafe, 105, status("100", 1, "2.0")), unsafe);
        }
        // The body names resource 101 while the request posts resourceid=100; the status codes are
        // not asserted, only that no row is written.
        post(105, status("101", 1, "2.0"));
        post(5, String.format(INVENTORY, 101, "pc2"));
        assertEquals(List.of(), statusRows());
        assertEquals(List.of(), inventory());
    }
}
