/*
 * Calls module services directly in the JVM, not over HTTP, and checks their results against rows
 * seeded with HostTest's helpers. The services cover group usage counts in security policies,
 * collection mapping, help-URL property files, policy clean-up for a removed resource, user lookup
 * from a request, and metadata names, paths and JSON files. Tests that depend on the caller set it
 * with the auth util's setLoginID, and HostTest resets it to null after each test. All file paths
 * resolve under the temporary server.home that HostTest sets once per JVM.
 */
package com.me.smp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.common.api.v1.controller.ResourceController;
import com.me.smp.common.collections.SMPMetaDataUtil;
import com.me.smp.common.service.SecurityCgDeploymentImpl;
import com.me.smp.common.util.SMPPolicyApiImpl;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.container.ContainerRequestContext;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class HostCalledJobsTest extends HostTest {

    @Test
    void cgUsageCountsLivePoliciesOfEnabledAddOns() throws Exception {
        group(200, "G");
        sql("INSERT INTO SMPCollection VALUES (400, 'Device', 1)");
        sql("INSERT INTO FilterToCustomGroupRel VALUES (400, 200)");
        // All five policies use collection 400, which is mapped to group 200. Policy 302 drops out
        // because its BitLocker add-on is disabled below. 303 and 304 differ from the counted pair
        // 300 and 301 only in their fourth and fifth values, which leaves the expected count of 2.
        sql("INSERT INTO Policy VALUES (300, 'a', 'DeviceControl', 2, FALSE, 400, 1), (301, 'b', 'ApplicationControl', 2, FALSE, 400, 1),"
                + " (302, 'c', 'BitLocker', 2, FALSE, 400, 1), (303, 'd', 'DeviceControl', 1, FALSE, 400, 1), (304, 'e', 'EndpointDLP', 2, TRUE, 400, 1)");
        sql("UPDATE AddOn SET ENABLED = FALSE WHERE ADD_ON_NAME = 'BitLocker'");
        login(2, "bob", 0, "Common_Write", "AppCtrl_Admin");
        login(3, "eve", 0, "BSPSettings_Read");
        ApiFactoryProvider.getAuthUtilAccessAPI().setLoginID(1L);
        // Login 1 (admin) sees both counted policies, each as its own sub-module.
        CGUsageModuleDetails details = SecurityCgDeploymentImpl.getInstance().getCGUsageInModuleDetails(200L);
        assertEquals("Security Policies (2)", details.getDisplayName());
        assertEquals(2, details.getSubModules().size());
        ApiFactoryProvider.getAuthUtilAccessAPI().setLoginID(2L);
        // bob, holding Common_Write and AppCtrl_Admin, gets null rather than a zero count.
        assertNull(SecurityCgDeploymentImpl.getInstance().getCGUsageInModuleDetails(200L));
        ApiFactoryProvider.getAuthUtilAccessAPI().setLoginID(3L);
        // eve, holding only BSPSettings_Read, sees the same count of 2 as admin.
        assertEquals(2, SecurityCgDeploymentImpl.getInstance().getCGUsageInModuleDetails(200L).getCount());
    }

    @Test
    void cgMappedToSecurityCollection() throws Exception {
        sql("INSERT INTO SMPCollection VALUES (400, 'Device', 1)");
        // Group 201 maps to collection 401, which has no SMPCollection row, so it is expected to
        // report false.
        sql("INSERT INTO FilterToCustomGroupRel VALUES (400, 200), (401, 201)");
        assertTrue(new ResourceController().isCGMappedToSecurityCollection(200L));
        assertFalse(new ResourceController().isCGMappedToSecurityCollection(201L));
    }

    @Test
    void helpUrlWrittenToConfAndLogs() throws Exception {
        Properties props = new Properties();
        props.put("help_url", "https://help.example/x");
        // One call must write the property into server_info.props under both conf and logs, and
        // the loop reads each copy back.
        new ResourceController().updateHelpUrlInServerInfoProps(props);
        for (String dir : new String[] {"conf", "logs"}) {
            Properties read = new Properties();
            try (FileReader in = new FileReader(Path.of(System.getProperty("server.home"), dir, "server_info.props").toFile())) {
                read.load(in);
            }
            assertEquals("https://help.example/x", read.get("help_url"));
        }
    }

    @Test
    void policyApiDropsResourceRowsAndReadsRequestUser() throws Exception {
        // The last value is 1 for policy 300 and 2 for policy 301, and only policy 300 matches the
        // customer id 1L passed below.
        sql("INSERT INTO Policy VALUES (300, 'a', 'DeviceControl', 2, FALSE, 400, 1), (301, 'b', 'DeviceControl', 2, FALSE, 401, 2)");
        sql("INSERT INTO ResourcePolicy (RESOURCE_ID, POLICY_ID) VALUES (100, 300), (101, 300), (100, 301)");
        sql("INSERT INTO CollnToResources VALUES (400, 100, 12), (400, 101, 12), (401, 100, 12)");
        SMPPolicyApiImpl api = new SMPPolicyApiImpl();
        // Removing resource 100 for customer 1 drops its rows under policy 300 and collection 400.
        // Its rows under 301 and 401 survive, as do resource 101's rows, as the next two asserts
        // show.
        api.deletePolicyCollectionForSMPModules(100L, 1L);
        assertEquals(List.of(List.of(100L, 301L), List.of(101L, 300L)), rowLists("SELECT RESOURCE_ID, POLICY_ID FROM ResourcePolicy ORDER BY 1"));
        assertEquals(List.of(List.of(400L, 101L), List.of(401L, 100L)), rowLists("SELECT COLLECTION_ID, RESOURCE_ID FROM CollnToResources ORDER BY 1"));
        Map<String, Object> props = Map.of("DCUser", new DCUser(2L, 7L, "bob", 0L, 1L), "USER_ID", 7L, "LOGIN_NAME", "bob", "CUSTOMER_ID", 1L);
        // The proxy answers only getProperty, from the map, and returns null for every other
        // method. This limits the two API calls to request properties.
        ContainerRequestContext request = (ContainerRequestContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ContainerRequestContext.class}, (p, m, a) -> "getProperty".equals(m.getName()) ? props.get(a[0]) : null);
        // The expected 7 is the USER_ID, not the login id 2.
        assertEquals(7L, api.getUserIdFromReq(request));
        assertEquals("bob", api.getUserName(request));
    }

    @Test
    void metaDataFilesAndFolders() throws Exception {
        SMPMetaDataUtil util = SMPMetaDataUtil.getInstance();
        assertEquals("cg-meta-data.json", util.getMetaDataFileNameForKey("cgmetadata"));
        assertEquals("computer-ac-mac.xml", util.getMetaDataFileNameForKey("ACMMacComputerMetaData"));
        // A key with no known file name comes back unchanged.
        assertEquals("Other", util.getMetaDataFileNameForKey("Other"));
        String sep = File.separator;
        // The app-control policy path is relative, while the two paths below are absolute under
        // server.home.
        assertEquals(String.join(sep, "client-data", "5", "appcontrol-policy", "7.json"), util.getJsonMetaPathForAppCtrlPolicy(5L, 7L));
        String client = System.getProperty("server.home") + sep + "client-data" + sep + "1" + sep;
        assertEquals(client + "appcontrol-groups" + sep + "9.json", util.getJsonPathForAppGroups(1L, 9L));
        assertEquals(client + "appcontrol-discovery-remediation" + sep + "9.json", util.getJsonPathForAppCtrlDiscoveryAndRemediation(1L, 9L));
        // Asking for those paths also creates their folders.
        assertTrue(new File(client + "appcontrol-groups").isDirectory());
        assertTrue(new File(client + "appcontrol-discovery-remediation").isDirectory());

        Hashtable<String, Object> data = new Hashtable<>(Map.of("a", 1, "b", "x"));
        util.generateJSON(data, client + "t.json");
        // The two maps are compared with toMap, so key order in the written file doesn't matter.
        assertEquals(new JSONObject(data).toMap(), new JSONObject(Files.readString(Path.of(client + "t.json"))).toMap());

        group(201, "Dynamic");
        // Category 2 makes the group dynamic, so it must appear in the RESOURCE list of
        // criteria-details.json.
        sql("UPDATE CustomGroup SET GROUP_CATEGORY = 2 WHERE RESOURCE_ID = 201");
        util.generateDynamicCGAndMasterMetadata(1L);
        JSONObject json = new JSONObject(Files.readString(Path.of(client + "criteria-group", "criteria-details.json")));
        assertEquals("Dynamic", json.getJSONArray("RESOURCE").getJSONObject(0).getString("NAME"));
    }
}
