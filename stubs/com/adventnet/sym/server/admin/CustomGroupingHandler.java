// Stand-in of the host server: custom group lookups (CustomGroup, CustomGroupMemberRel).
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;

import java.util.ArrayList;
import java.util.List;

public class CustomGroupingHandler {

    private CustomGroupingHandler() {
    }

    /**
     * CustomGroup.GROUP_TYPE of the group with this name (the first one created if names repeat);
     * null when there is no such group.
     */
    public static Integer getCustomGroupType(String groupName) throws Exception {
        List<Object[]> rows = RelationalAPI.getInstance().executeQuery("SELECT CG.GROUP_TYPE FROM CustomGroup CG INNER JOIN Resource R ON R.RESOURCE_ID = CG.RESOURCE_ID"
                + " WHERE R.NAME = ? AND R.RESOURCE_TYPE = ? ORDER BY R.RESOURCE_ID", groupName, 101);
        return rows.isEmpty() || rows.get(0)[0] == null ? null : ((Number) rows.get(0)[0]).intValue();
    }

    /**
     * The member resource ids of the group, in a list the caller may change.
     */
    public static List<Long> getGroupMemberIdList(Long groupId) throws Exception {
        List<Long> memberIds = new ArrayList<>();
        for (Object[] row : RelationalAPI.getInstance().executeQuery("SELECT MEMBER_RESOURCE_ID FROM CustomGroupMemberRel WHERE GROUP_RESOURCE_ID = ? ORDER BY MEMBER_RESOURCE_ID", groupId)) {
            memberIds.add(((Number) row[0]).longValue());
        }
        return memberIds;
    }
}
