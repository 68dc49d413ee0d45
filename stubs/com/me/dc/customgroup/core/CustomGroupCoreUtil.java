// Stand-in of the host server: reading, changing and deleting custom groups (Resource type 101, CustomGroup, CustomGroupMemberRel).
package com.me.dc.customgroup.core;

import com.adventnet.db.api.RelationalAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomGroupCoreUtil {

    private static Logger logger = Logger.getLogger("CustomGroupLogger");
    private static CustomGroupCoreUtil customGroupCoreUtil = null;

    private CustomGroupCoreUtil() {
    }

    public static synchronized CustomGroupCoreUtil getInstance() {
        if (customGroupCoreUtil == null) {
            customGroupCoreUtil = new CustomGroupCoreUtil();
        }
        return customGroupCoreUtil;
    }

    /**
     * The customer's custom groups that the login may see (all for scope 0, only those in
     * LoginScopeToCG for scope 1), one Hashtable per group with groupId, groupName, description,
     * groupCategory, groupType, domains (the members' domains, comma separated) and groupMembers
     * (maps of resourceId, name, domainName). Every filter that is null or empty is left out:
     * groupIds, groupTypes, groupCategories, searchText (part of the name, any case). Groups are
     * sorted by name; startIndex (0-based) and limit page them. excludeGroupIds and sortOrder
     * are not used.
     */
    public List<Hashtable<String, Object>> getAllCustomGroups(Long customerId, Long[] excludeGroupIds, Long[] groupIds, Long[] groupTypes, Long[] groupCategories,
            Integer startIndex, Integer limit, String sortOrder, String searchText, Long loginId) throws Exception {
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        StringBuilder sql = new StringBuilder("SELECT R.RESOURCE_ID, R.NAME, CG.DESCRIPTION, CG.GROUP_CATEGORY, CG.GROUP_TYPE FROM Resource R"
                + " INNER JOIN CustomGroup CG ON CG.RESOURCE_ID = R.RESOURCE_ID WHERE R.RESOURCE_TYPE = ? AND R.CUSTOMER_ID = ?");
        List<Object> params = new ArrayList<>();
        params.add(101);
        params.add(customerId);
        appendIn(sql, params, "R.RESOURCE_ID", groupIds);
        appendIn(sql, params, "CG.GROUP_TYPE", groupTypes);
        appendIn(sql, params, "CG.GROUP_CATEGORY", groupCategories);
        if (searchText != null && !searchText.isEmpty()) {
            sql.append(" AND LOWER(R.NAME) LIKE ? ESCAPE '\\'");
            params.add("%" + searchText.toLowerCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
        }
        if (loginId != null) {
            List<Object[]> scope = relationalAPI.executeQuery("SELECT SCOPE FROM AaaLogin WHERE LOGIN_ID = ?", loginId);
            if (scope.isEmpty()) {
                // an unknown login sees no group
                return new ArrayList<>();
            }
            if (scope.get(0)[0] != null && ((Number) scope.get(0)[0]).longValue() == 1L) {
                sql.append(" AND R.RESOURCE_ID IN (SELECT GROUP_RESOURCE_ID FROM LoginScopeToCG WHERE LOGIN_ID = ?)");
                params.add(loginId);
            }
        }
        sql.append(" ORDER BY R.NAME, R.RESOURCE_ID");
        if (startIndex != null && startIndex > 0) {
            sql.append(" OFFSET ? ROWS");
            params.add(startIndex);
        }
        if (limit != null) {
            sql.append(" FETCH FIRST ? ROWS ONLY");
            params.add(limit);
        }

        List<Hashtable<String, Object>> groups = new ArrayList<>();
        for (Object[] row : relationalAPI.executeQuery(sql.toString(), params.toArray())) {
            Long groupId = ((Number) row[0]).longValue();
            Hashtable<String, Object> group = new Hashtable<>();
            group.put("groupId", groupId);
            putIfNotNull(group, "groupName", row[1]);
            putIfNotNull(group, "description", row[2]);
            putIfNotNull(group, "groupCategory", row[3]);
            putIfNotNull(group, "groupType", row[4]);
            List<Map<String, String>> members = new ArrayList<>();
            Set<String> domains = new TreeSet<>();
            for (Object[] member : relationalAPI.executeQuery("SELECT R.RESOURCE_ID, R.NAME, R.DOMAIN_NETBIOS_NAME FROM CustomGroupMemberRel M"
                    + " INNER JOIN Resource R ON R.RESOURCE_ID = M.MEMBER_RESOURCE_ID WHERE M.GROUP_RESOURCE_ID = ? ORDER BY R.NAME, R.RESOURCE_ID", groupId)) {
                Map<String, String> memberMap = new HashMap<>();
                memberMap.put("resourceId", member[0].toString());
                memberMap.put("name", (String) member[1]);
                memberMap.put("domainName", (String) member[2]);
                members.add(memberMap);
                if (member[2] != null) {
                    domains.add((String) member[2]);
                }
            }
            group.put("domains", String.join(",", domains));
            group.put("groupMembers", members);
            groups.add(group);
        }
        return groups;
    }

    /**
     * Ids of the groups that may not be changed or deleted (CustomGroup.IS_EDITABLE false).
     */
    public static List<Long> getUnEditableCGs() throws Exception {
        List<Long> groupIds = new ArrayList<>();
        for (Object[] row : RelationalAPI.getInstance().executeQuery("SELECT RESOURCE_ID FROM CustomGroup WHERE IS_EDITABLE = FALSE ORDER BY RESOURCE_ID")) {
            groupIds.add(((Number) row[0]).longValue());
        }
        return groupIds;
    }

    /**
     * Deletes the group of this customer with its members and scope entries; false when the
     * customer has no such group. isAutoDelete only tells the log whether the host itself asked.
     */
    public boolean deleteCustomGroup(Long groupId, Long customerId, boolean isAutoDelete) throws Exception {
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        if (relationalAPI.executeQuery("SELECT 1 FROM Resource R INNER JOIN CustomGroup CG ON CG.RESOURCE_ID = R.RESOURCE_ID WHERE R.RESOURCE_ID = ? AND R.RESOURCE_TYPE = ? AND R.CUSTOMER_ID = ?",
                groupId, 101, customerId).isEmpty()) {
            logger.log(Level.WARNING, "No custom group {0} for customer {1} to delete", new Object[] { groupId, customerId });
            return false;
        }
        relationalAPI.executeUpdate("DELETE FROM CustomGroupMemberRel WHERE GROUP_RESOURCE_ID = ?", groupId);
        relationalAPI.executeUpdate("DELETE FROM LoginScopeToCG WHERE GROUP_RESOURCE_ID = ?", groupId);
        relationalAPI.executeUpdate("DELETE FROM CustomGroup WHERE RESOURCE_ID = ?", groupId);
        relationalAPI.executeUpdate("DELETE FROM Resource WHERE RESOURCE_ID = ?", groupId);
        logger.log(Level.INFO, "Deleted custom group {0} of customer {1} (auto delete: {2})", new Object[] { groupId, customerId, isAutoDelete });
        return true;
    }

    /**
     * Makes the given ids (repeats counted once) the whole member set of the static group. The
     * properties tell why the members change; they are only logged.
     */
    public void addOrUpdateStaticCustomGroupMemberRel(Long groupId, Long[] memberIds, Properties cgProps) throws Exception {
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        if (relationalAPI.executeQuery("SELECT 1 FROM CustomGroup WHERE RESOURCE_ID = ?", groupId).isEmpty()) {
            throw new Exception("No custom group with id " + groupId);
        }
        Set<Long> members = new LinkedHashSet<>();
        if (memberIds != null) {
            for (Long memberId : memberIds) {
                if (memberId != null) {
                    members.add(memberId);
                }
            }
        }
        relationalAPI.executeUpdate("DELETE FROM CustomGroupMemberRel WHERE GROUP_RESOURCE_ID = ?", groupId);
        for (Long memberId : members) {
            relationalAPI.executeUpdate("INSERT INTO CustomGroupMemberRel (GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID) VALUES (?, ?)", groupId, memberId);
        }
        logger.log(Level.INFO, "Custom group {0} now has {1} members ({2})", new Object[] { groupId, members.size(), cgProps });
    }

    private static void appendIn(StringBuilder sql, List<Object> params, String column, Long[] values) {
        if (values == null || values.length == 0) {
            return;
        }
        sql.append(" AND ").append(column).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "?" : ", ?");
            params.add(values[i]);
        }
        sql.append(")");
    }

    private static void putIfNotNull(Hashtable<String, Object> table, String key, Object value) {
        if (value != null) {
            table.put(key, value);
        }
    }
}
