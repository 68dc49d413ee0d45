/*
 * Tests the agent settings endpoints over HTTP against the host database. Each test seeds
 * SyMParameter or ManagedComputer rows with SQL, calls GET or PUT, and checks either the JSON
 * reply or what was stored afterwards. For PUT, what was stored means both the parameter rows and
 * the agent-settings.xml file under server.home.
 */
package com.me.smp.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.smp.common.HostTest;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AgentSettingTest extends HostTest {

    /**
     * Returns the first stored PARAM_VALUE for the name, or null when no row exists. This lets a
     * test assert that nothing was written.
     */
    private static Object param(String name) throws Exception {
        var r = rows("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = ?", name);
        return r.isEmpty() ? null : r.get(0)[0];
    }

    @Test
    void getSettings() throws Exception {
        sql("INSERT INTO SyMParameter VALUES ('AGENT_REFRESH_INTERVAL', '45'), ('AutoCalculateRefreshCycle', 'true')");
        JSONObject settings = new JSONObject(get("/api/smp/agentsettings").body());
        assertEquals(45, settings.getInt("refreshInterval"));
        assertTrue(settings.getBoolean("autoCalculate"));
        assertEquals(1, settings.getLong("customerId"));
    }

    @Test
    void refreshCycleStepsAtEachThreshold() throws Exception {
        // Each pair is a managed-computer count and the expected refresh cycle. The counts sit on
        // both sides of every threshold (for example 249 gives 30 and 250 gives 45), so a boundary
        // that is off by one fails here.
        int[][] countAndCycle = {{14, 15}, {15, 30}, {249, 30}, {250, 45}, {999, 45}, {1000, 60},
                {1999, 60}, {2000, 90}, {3999, 90}, {4000, 105}, {4999, 105}, {5000, 120}};
        for (int[] step : countAndCycle) {
            // Clearing the table first stops computers from earlier steps adding to this step's
            // count.
            sql("DELETE FROM ManagedComputer");
            // SYSTEM_RANGE yields one row per number from 1 to the count, so the table holds
            // exactly step[0] computers, numbered from 1.
            sql("INSERT INTO ManagedComputer SELECT X, 61, 1 FROM SYSTEM_RANGE(1, ?)", step[0]);
            // The message carries the computer count, so a failure shows which threshold broke.
            assertEquals(step[1], new JSONObject(get("/api/smp/agentsettings/refreshcycle").body()).getInt("REFRESH_INTERVAL"), "at " + step[0]);
        }
    }

    @Test
    void putStoresSettingsAndWritesTheFile() throws Exception {
        // The settings file of customer 1 lies under the directory given by the server.home system
        // property.
        Path file = Path.of(System.getProperty("server.home"), "client-data", "1", "agent-settings.xml");
        String put = call("PUT", "/api/smp/agentsettings", "admin", "{\"autoCalculate\":false,\"refreshInterval\":20}").body();
        assertEquals(1, new JSONObject(put).getLong("id"));
        assertEquals("20", param("AGENT_REFRESH_INTERVAL"));
        assertTrue(Files.readString(file).contains("<RefreshInterval>20<"));
        // auto-calculated from no computers: 15, and an interval under 15 is not stored
        call("PUT", "/api/smp/agentsettings", "admin", "{\"autoCalculate\":true,\"refreshInterval\":20}");
        assertEquals("15", param("AGENT_REFRESH_INTERVAL"));
        assertTrue(Files.readString(file).contains("<AutoCalculateRefreshCycle>true<"));
        call("PUT", "/api/smp/agentsettings", "admin", "{\"autoCalculate\":false,\"refreshInterval\":10}");
        assertEquals("15", param("AGENT_REFRESH_INTERVAL"));
        // The flag is stored even though the interval of 10 was rejected, so the two values are
        // saved independently.
        assertEquals("false", param("AutoCalculateRefreshCycle"));
    }

    @Test
    void putNeedsCommonWrite() throws Exception {
        login(2, "viewer", 0, "Administrator", "Settings_Admin");
        assertEquals(403, call("PUT", "/api/smp/agentsettings", "viewer", "{\"autoCalculate\":false,\"refreshInterval\":20}").statusCode());
        // A null result shows the refused PUT left no interval row behind.
        assertEquals(null, param("AGENT_REFRESH_INTERVAL"));
    }
}
