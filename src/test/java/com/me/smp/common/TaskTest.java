/*
 * Runs SmpNSDeployerTask and SmpTargetUpdaterTask straight through executeTask with Properties
 * built by props(), then reads back the rows they wrote. The fixture puts computers 100 and 101
 * (platform 1) and 102 (platform 2) in group 200, and marks 100, 102 and 103 as live agents.
 * Computer 103 has no Resource row. sent() reports AgentRequest and then empties it, so each task
 * call in a test is checked on its own. targets() renders any two-column query as "a:b" pairs.
 */
package com.me.smp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.smp.common.task.SmpNSDeployerTask;
import com.me.smp.common.task.SmpTargetUpdaterTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TaskTest extends HostTest {

    @AfterEach
    void forgetApplyNowLimit() {
        // Clears the cached apply-now entry so a value cached in one test can't reach the next.
        ApiFactory.getCacheAccessAPI().putCache("APPLY_NOW_CONFIG_PRAMAS", null, 2);
    }

    @BeforeEach
    void setUp() throws Exception {
        group(200, "G");
        computer(100, "a", 1, 200);
        computer(101, "b", 1, 200);
        computer(102, "c", 2, 200);
        // 101 is not live, and 103 is live but belongs to no group and has no Resource row.
        sql("INSERT INTO LiveAgent VALUES (100), (102), (103)");
    }

    private static Properties props(Object... kv) {
        Properties p = new Properties();
        // Keys and values alternate, so an odd-length argument list throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    private static String sent() throws Exception {
        StringBuilder s = new StringBuilder();
        // The order is by REQUEST_ID, the order the requests were written.
        for (Object[] r : rows("SELECT RESOURCE_ID, REQUEST_COMMAND FROM AgentRequest ORDER BY REQUEST_ID")) {
            s.append(r[0]).append(':').append(r[1]).append(' ');
        }
        sql("DELETE FROM AgentRequest");
        return s.toString().trim();
    }

    private static String targets(String sql, Object... p) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Object[] r : rows(sql, p)) {
            s.append(r[0]).append(':').append(r[1]).append(' ');
        }
        return s.toString().trim();
    }

    private static void update(int type, Object... kv) {
        Properties p = props(kv);
        p.put("updateType", type);
        p.put("customerID", 1L);
        p.put("supportedPlatFormID", new ArrayList<>(List.of(1, 2)));
        new SmpTargetUpdaterTask().executeTask(p);
    }

    private static ArrayList<Properties> cg(long... collections) {
        ArrayList<Properties> list = new ArrayList<>();
        for (long c : collections) {
            // A negative number stands for group -1 with the absolute collection id. This lets one
            // list pair the same collection with group 200 and with no group.
            list.add(props("customGroupID", c < 0 ? -1L : 200L, "groupCategory", 1, "collectionID", Math.abs(c)));
        }
        return list;
    }

    @Test
    void nsDeployerSendsToLiveComputersOfListOrGroup() throws Exception {
        // Here the properties are strings, while later calls pass numbers. Of the listed 101 and
        // 103, only 103 is live, so only 103 gets command 7.
        new SmpNSDeployerTask().executeTask(props("agentRequestCommand", "7", "computerListSize", "2", "resource1", "101", "resource2", "103"));
        assertEquals("103:7", sent());
        new SmpNSDeployerTask().executeTask(props("agentRequestCommand", 8, "resourceID", 200L, "customerID", 1L, "osPlatform", 1));
        // osPlatform 1 leaves out 102, which is on platform 2, and 101 is not live, so only 100 is
        // sent to.
        assertEquals("100:8", sent());
        new SmpNSDeployerTask().executeTask(props("agentRequestCommand", 9, "resourceID", 200L, "customerID", 1L, "osPlatform", 4));
        // With osPlatform 4, both live members are sent to, whatever their platform.
        assertEquals("100:9 102:9", sent());
    }

    @Test
    void nsDeployerStopsAtApplyNowLimit() throws Exception {
        sql("UPDATE SyMParameter SET PARAM_VALUE = '2' WHERE PARAM_NAME = 'APPLY_NOW_TOTAL_COMPUTER'");
        new SmpNSDeployerTask().executeTask(props("agentRequestCommand", 1, "computerListSize", 4, "resource1", 101, "resource2", 100, "resource3", 102, "resource4", 103));
        // Trace with the limit of 2: 101 is skipped as not live, 100 and 102 take the two places,
        // and 103 is cut off.
        assertEquals("100:1 102:1", sent());
    }

    @Test
    void targetUpdaterMakesGroupComputersPolicyTargets() throws Exception {
        sql("INSERT INTO ResourcePolicy VALUES (105, 300, 3, 1, 'old'), (105, 301, 3, 1, 'other')");
        update(1, "customGroupID", 200L, "groupCategory", 1, "policyIDs", new ArrayList<>(List.of(300L)), "appliedTime", 5L);
        // Every group member gets policy 300, and 105's old row for 300 is replaced, while its row
        // for 301 stays.
        assertEquals("100:300 101:300 102:300 105:301", targets("SELECT RESOURCE_ID, POLICY_ID FROM ResourcePolicy ORDER BY 1, 2"));
        // Only the three new rows carry status 0, the applied time 5 and the success remark.
        assertEquals(3, rows("SELECT * FROM ResourcePolicy WHERE STATUS_ID = 0 AND APPLIED_TIME = 5 AND REMARKS = '[i18n]smp.dcm.applied_success[/i18n]'").size());
    }

    @Test
    void targetUpdaterRebuildsAndPrunesCollectionTargets() throws Exception {
        sql("INSERT INTO SMPCollection VALUES (400, 'Device', 1)");
        sql("INSERT INTO CollnToResources VALUES (400, 105, 12), (401, 105, 12)");
        update(1000, "customGroupDetails", cg(400));
        String all = "SELECT RESOURCE_ID, STATUS FROM CollnToResources WHERE COLLECTION_ID = ? ORDER BY 1";
        // 102, the platform-2 computer, gets 8, while the platform-1 computers get 12. The 105 row
        // in collection 400 is dropped, since 105 is not in the group.
        assertEquals("100:12 101:12 102:8", targets(all, 400L));
        sql("INSERT INTO CollnToResources VALUES (400, 103, 6), (400, 104, 8), (400, 106, 6)");
        sql("UPDATE CollnToResources SET STATUS = 6 WHERE RESOURCE_ID = 100");
        sql("INSERT INTO SecurityManagedResource (RESOURCE_ID) VALUES (103), (104)");
        update(1002, "customGroupDetails", cg(400));
        // After update type 1002, 101 (last at 12) and 106 (absent from SecurityManagedResource)
        // are gone. Rows at 6 or 8 for security-managed resources stay, even 103 and 104, which
        // are outside the group.
        assertEquals("100:6 102:8 103:6 104:8", targets(all, 400L));
        // Collection 401 was not in the update list, so its 105 row is kept.
        assertEquals("105:12", targets(all, 401L));
    }

    @Test
    void collectionStatusFollowsPlatformMatch() throws Exception {
        sql("INSERT INTO SMPCollection VALUES (400, 'Device', 4), (402, 'User', 1), (403, 'Device', 1)");
        update(1000, "customGroupDetails", cg(400, 402, -403, 403));
        String of = "SELECT COLLECTION_ID, STATUS FROM CollnToResources WHERE RESOURCE_ID = ? ORDER BY 1";
        // Collection 403, listed once with group -1 and once with group 200, leaves no row.
        // Collection 400, whose third value is 4, gives 12 to the platform-2 computer 102 as well.
        assertEquals("400:12 402:8", targets(of, 100L));
        assertEquals("400:12 402:8", targets(of, 102L));
    }
}
