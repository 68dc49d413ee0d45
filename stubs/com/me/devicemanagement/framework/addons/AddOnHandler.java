// Stand-in of the host server: the add-ons of the server and whether each is on (AddOn).
package com.me.devicemanagement.framework.addons;

import com.adventnet.db.api.RelationalAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddOnHandler {

    private static AddOnHandler addOnHandler = null;

    private AddOnHandler() {
    }

    public static synchronized AddOnHandler getInstance() {
        if (addOnHandler == null) {
            addOnHandler = new AddOnHandler();
        }
        return addOnHandler;
    }

    /**
     * One object per add-on, by id: add_on_id, add_on_name and enabled. Add-ons are server-wide,
     * so every customer sees the same table; without includeDisabled only the enabled ones.
     */
    public JSONArray getAddonTableStatus(Long customerId, boolean includeDisabled) throws Exception {
        JSONArray addons = new JSONArray();
        for (Object[] row : RelationalAPI.getInstance().executeQuery("SELECT ADD_ON_ID, ADD_ON_NAME, ENABLED FROM AddOn ORDER BY ADD_ON_ID")) {
            boolean enabled = Boolean.TRUE.equals(row[2]);
            if (enabled || includeDisabled) {
                JSONObject addon = new JSONObject();
                addon.put("add_on_id", ((Number) row[0]).longValue());
                addon.put("add_on_name", row[1]);
                addon.put("enabled", enabled);
                addons.put(addon);
            }
        }
        return addons;
    }
}
