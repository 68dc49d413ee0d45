// Stand-in of the host server: creating a custom group (Resource type 101, CustomGroup, its members).
package com.me.dc.customgroup.api.v1.service;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.customgroup.core.CustomGroupCoreUtil;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomGroupService {

    private static Logger logger = Logger.getLogger("CustomGroupLogger");

    /**
     * Creates the group from groupName, description, groupCategory, groupType, loginName and
     * resourceIds (a list of member ids), for the customer, and returns its resource id.
     */
    public Long createCustomGroup(Map customGroupData, Long customerId) throws Exception {
        String groupName = (String) customGroupData.get("groupName");
        if (groupName == null || groupName.isEmpty()) {
            throw new Exception("A custom group needs a name");
        }
        Integer groupType = toInteger(customGroupData.get("groupType"));
        Integer groupCategory = toInteger(customGroupData.get("groupCategory"));
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        List<Object[]> created = relationalAPI.executeQuery("SELECT RESOURCE_ID FROM FINAL TABLE (INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, ?, ?))",
                groupName, 101, customerId);
        Long groupId = ((Number) created.get(0)[0]).longValue();
        relationalAPI.executeUpdate("INSERT INTO CustomGroup (RESOURCE_ID, GROUP_TYPE, GROUP_CATEGORY, DESCRIPTION, IS_EDITABLE, CREATED_BY) VALUES (?, ?, ?, ?, ?, ?)",
                groupId, groupType, groupCategory, customGroupData.get("description"), Boolean.TRUE, customGroupData.get("loginName"));
        List members = (List) customGroupData.get("resourceIds");
        Long[] memberIds = new Long[members == null ? 0 : members.size()];
        for (int i = 0; i < memberIds.length; i++) {
            memberIds[i] = Long.valueOf(members.get(i).toString());
        }
        CustomGroupCoreUtil.getInstance().addOrUpdateStaticCustomGroupMemberRel(groupId, memberIds, new Properties());
        logger.log(Level.INFO, "Created custom group {0} ({1}) for customer {2}", new Object[] { groupId, groupName, customerId });
        return groupId;
    }

    private static Integer toInteger(Object value) {
        return value == null ? null : Integer.valueOf(value.toString());
    }
}
