// Stand-in of the host server: which agents are connected to the notification server (LiveAgent).
package com.me.dc.server.factory;

import com.adventnet.db.api.RelationalAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationServiceAPI {

    /**
     * The given resources whose agent is live, in the given order.
     */
    public List<Long> getLiveResourceList(Long[] resourceIds) throws Exception {
        Set<Long> live = new HashSet<>();
        for (Object[] row : RelationalAPI.getInstance().executeQuery("SELECT RESOURCE_ID FROM LiveAgent")) {
            live.add(((Number) row[0]).longValue());
        }
        List<Long> liveResources = new ArrayList<>();
        for (Long resourceId : resourceIds) {
            if (resourceId != null && live.contains(resourceId)) {
                liveResources.add(resourceId);
            }
        }
        return liveResources;
    }
}
