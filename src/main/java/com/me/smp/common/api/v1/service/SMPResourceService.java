/*
 * Select queries are built over custom groups, computers, branch offices and resources, run
 * through SMPDataProviderUtil, and the row maps are turned into ids or beans.
 * getLoginIdBasedCGList is the scope gate: getCustomGroupForUser narrows its query to those ids,
 * and isOutOfScopeCGBasedOnModule checks membership in them. Both therefore drop every group when
 * the module's add-on is disabled. Computer listing and counting reuse the base query from
 * SMPResourceUtil.getCGComputersQuery and only add columns, sorting and a range. The lazily
 * created singleton keeps no per-call state, and the module-to-policy-type map is filled once at
 * class load.
 */
package com.me.smp.common.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.server.addons.utils.AddOnsCacheUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.smp.common.api.v1.model.helpermodel.CustomGroupBean;
import com.me.smp.common.api.v1.model.helpermodel.ResourceNameBean;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.util.SMPDataProviderUtil;
import com.me.smp.common.util.SMPResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Custom groups and computers as a login may see them for the security modules.
 */
public class SMPResourceService {

    private static Logger logger = Logger.getLogger("SMPAPILogger");
    private static SMPResourceService smpResourceService = null;
    /**
     * Maps a module name to the POLICY_TYPE, which is also the add-on name checked. An unknown
     * module name maps to null, which getLoginIdBasedCGList treats as no add-on check.
     */
    private static final HashMap<String, String> MODULE_POLICY_TYPE = new HashMap<>();

    static {
        MODULE_POLICY_TYPE.put("APP_CTRL", "ApplicationControl");
        MODULE_POLICY_TYPE.put("BITLOCKER", "BitLocker");
        MODULE_POLICY_TYPE.put("DEVICE_CONTROL", "DeviceControl");
    }

    private SMPResourceService() {
    }

    public static synchronized SMPResourceService getInstance() {
        if (smpResourceService == null) {
            smpResourceService = new SMPResourceService();
        }
        return smpResourceService;
    }

    /**
     * Delegates to the full overload with no policy type and isAssociated false, so there is
     * neither an add-on check nor a policy join.
     */
    public List<CustomGroupBean> getCustomGroupForUser(String searchStr, Long loginId, int startIndex, int limit, Boolean smart, String viewType) throws Exception {
        return getCustomGroupForUser(searchStr, loginId, startIndex, limit, smart, viewType, null, false);
    }

    /**
     * A page of the groups in the login's scope, by name: computer groups, or user groups when
     * viewType is "user"; only dynamic (smart) groups when smart; only those a live policy of
     * policyType targets when isAssociated. A policy type whose add-on is off gives no group.
     */
    public List<CustomGroupBean> getCustomGroupForUser(String searchStr, Long loginId, int startIndex, int limit, Boolean smart, String viewType, String policyType, Boolean isAssociated) throws Exception {
        List<CustomGroupBean> groups = new ArrayList<>();
        // With withOwnGroups true, groups the login created count as in scope alongside those
        // assigned to it.
        List<Long> scopedGroups = getLoginIdBasedCGList(loginId, policyType, true);
        // Returning early saves a query and keeps an empty array out of the IN criteria below.
        if (scopedGroups.isEmpty()) {
            return groups;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
        // The inner join keeps only groups that have a Resource row, since the id and name are
        // read from Resource.
        query.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "NAME"));
        query.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_CATEGORY"));
        query.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_TYPE"));
        Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), scopedGroups.toArray(new Long[0]), QueryConstants.IN);
        // GROUP_TYPE is 2 for the "user" view in any case and 1 for any other viewType, null
        // included. For example, "User" gives 2 and "computer" gives 1.
        criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), "user".equalsIgnoreCase(viewType) ? 2 : 1, QueryConstants.EQUAL));
        if (Boolean.TRUE.equals(smart)) {
            // A null smart behaves like false and adds no category filter.
            criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 2, QueryConstants.EQUAL));
        }
        if (searchStr != null && !searchStr.trim().isEmpty()) {
            // The trimmed text is wrapped in '*' on both sides, so " ab " matches any name
            // containing "ab"; a blank search adds no filter.
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), "*" + searchStr.trim() + "*", QueryConstants.LIKE));
        }
        // The policy joins need a policy type as well. isAssociated without a policyType therefore
        // lists groups with no policy filter.
        if (Boolean.TRUE.equals(isAssociated) && policyType != null) {
            query.addJoin(new Join("CustomGroup", "FilterToCustomGroupRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("FilterToCustomGroupRel", "Policy", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            criteria = criteria.and(SMPPolicyDataProvider.getInstance().getLivePolicyCriteria(policyType));
            // Distinct is needed because a group targeted by several live policies would otherwise
            // appear once per policy and skew the paging.
            query.setDistinct(true);
        }
        query.setCriteria(criteria);
        query.addSortColumn(new SortColumn(Column.getColumn("Resource", "NAME"), true));
        // A negative start or limit is clamped to 0; for example, startIndex -5 with limit 20
        // starts at the first row.
        query.setRange(new Range(Math.max(startIndex, 0), Math.max(limit, 0)));
        for (HashMap<String, Object> row : SMPDataProviderUtil.getInstance().getRows(query)) {
            // RESOURCE_ID is unboxed through Number and must be non-null, while category and type
            // may be null.
            groups.add(new CustomGroupBean(((Number) row.get("RESOURCE_ID")).longValue(), (String) row.get("NAME"), toInteger(row.get("GROUP_CATEGORY")), toInteger(row.get("GROUP_TYPE"))));
        }
        return groups;
    }

    /**
     * Returns true at the first role the login holds; an empty list gives false.
     */
    public boolean isUserInRoleList(Long loginId, List<String> roleNames) {
        for (String roleName : roleNames) {
            if (DCCoreUserHandler.isUserInRole(loginId, roleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * False for a login of scope 0 (all computers); otherwise true unless the group is one of the
     * login's groups for the module's add-on (see getLoginIdBasedCGList).
     */
    public boolean isOutOfScopeCGBasedOnModule(Long customGroupId, Long userId, Long loginId, Long scopeId, String moduleName) throws Exception {
        // Scope 0 short-circuits before any query, so such logins pass even for a group id that
        // does not exist.
        if (scopeId != null && scopeId == 0L) {
            return false;
        }
        // An unknown moduleName gives a null policy type, so the add-on check is skipped. A
        // disabled add-on gives an empty list, which makes every group out of scope.
        boolean outOfScope = !getLoginIdBasedCGList(loginId, MODULE_POLICY_TYPE.get(moduleName), true).contains(customGroupId);
        logger.log(Level.FINE, "Group {0} out of scope of user {1} (login {2}) for {3}: {4}", new Object[]{customGroupId, userId, loginId, moduleName, outOfScope});
        return outOfScope;
    }

    /** The number of the group's managed, security-managed computers on the platform. */
    public int getCGResourceCount(Long loginId, Long customGroupId, int module, int cgCategory, Long customerId, int platformId) throws Exception {
        // A negative category returns 0 without running a query.
        if (cgCategory < 0) {
            return 0;
        }
        // The base query is restricted to one platform, with no office or search filter, and the
        // count column is added to it.
        SelectQuery query = SMPResourceUtil.getInstance().getCGComputersQuery(customGroupId, cgCategory, Collections.singletonList(platformId), customerId, null, null);
        Column countColumn = Column.getColumn("Resource", "RESOURCE_ID").count();
        countColumn.setColumnAlias("RESOURCE_COUNT");
        query.addSelectColumn(countColumn);
        List<HashMap<String, Object>> rows = SMPDataProviderUtil.getInstance().getRows(query);
        // The COUNT query gives one row, and a missing row is still read as 0.
        return rows.isEmpty() ? 0 : ((Number) rows.get(0).get("RESOURCE_COUNT")).intValue();
    }

    /**
     * A page (by name) of the group's managed, security-managed computers on the platform in the
     * given offices, whose name contains searchStr.
     */
    public List<ResourceNameBean> getCGResource(Long loginId, Long customGroupId, int module, int cgCategory, Long customerId, String searchStr, Long startIndex, Long limit, List<Long> branchOfficeIds, int platformId) throws Exception {
        List<ResourceNameBean> computers = new ArrayList<>();
        // A negative category returns an empty list without running a query.
        if (cgCategory < 0) {
            return computers;
        }
        SelectQuery query = SMPResourceUtil.getInstance().getCGComputersQuery(customGroupId, cgCategory, Collections.singletonList(platformId), customerId, branchOfficeIds, searchStr);
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "NAME"));
        query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
        query.addSortColumn(new SortColumn(Column.getColumn("Resource", "NAME"), true));
        // Paging applies only when at least one bound is given; with both null, all matching rows
        // come back. For example, a null startIndex with limit 50 gives Range(0, 50), and a limit
        // of 5000000000 is capped at Integer.MAX_VALUE.
        if (startIndex != null || limit != null) {
            int start = startIndex == null ? 0 : (int) Math.max(startIndex, 0L);
            int count = limit == null ? Integer.MAX_VALUE : (int) Math.min(Math.max(limit, 0L), Integer.MAX_VALUE);
            query.setRange(new Range(start, count));
        }
        // DOMAIN_NETBIOS_NAME may be null and is passed through as is.
        for (HashMap<String, Object> row : SMPDataProviderUtil.getInstance().getRows(query)) {
            computers.add(new ResourceNameBean(((Number) row.get("RESOURCE_ID")).longValue(), (String) row.get("NAME"), (String) row.get("DOMAIN_NETBIOS_NAME")));
        }
        return computers;
    }

    /** The customer's branch offices; those with a distribution server only when includeDSOffices. */
    public List<Long> getBranchOfficeIds(Long customerId, boolean includeDSOffices) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
        Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        // When includeDSOffices is true, no HAS_DS filter is added and every office of the
        // customer is returned.
        if (!includeDSOffices) {
            criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_DS"), false, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        return getIds(query, "BRANCH_OFFICE_ID");
    }

    /**
     * The ids that may be members of a group of this type: managed computers for computer groups
     * (type 1), user resources (RESOURCE_TYPE 2) for user groups (type 2); none for an unknown type.
     */
    public List<Long> getManagedResourcesByType(List<Long> resourceIds, Integer groupType) throws Exception {
        // Null or empty ids, a null type, or any type other than 1 or 2 return a new empty list
        // without a query.
        if (resourceIds == null || resourceIds.isEmpty() || groupType == null || (groupType != 1 && groupType != 2)) {
            return new ArrayList<>();
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceIds.toArray(new Long[0]), QueryConstants.IN);
        if (groupType == 1) {
            // The inner join drops ids with no ManagedComputer row, and the status criteria then
            // keeps only rows whose MANAGED_STATUS is 61.
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL));
        } else {
            // User groups skip the join and filter on Resource alone.
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 2, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        return getIds(query, "RESOURCE_ID");
    }

    /**
     * The custom groups of the login's customer that the login may use: all of them for scope 0,
     * else those of its scope (LoginScopeToCG) and, when withOwnGroups, those it created. Empty
     * for an unknown login, or when policyType names an add-on that is not enabled.
     */
    public List<Long> getLoginIdBasedCGList(Long loginId, String policyType, boolean withOwnGroups) throws Exception {
        // A null loginId, or one DCUser cannot resolve, gives an empty list. The add-on check also
        // runs before any query is built.
        DCUser user = loginId == null ? null : DCUser.getUser(loginId);
        if (user == null || (policyType != null && !isAddOnEnabled(policyType))) {
            return new ArrayList<>();
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
        query.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
        // The customer filter is kept on every path, so even scope-0 logins only see their own
        // customer's groups.
        Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), user.getCustomerID(), QueryConstants.EQUAL);
        // A null scope is treated as restricted rather than as all computers.
        if (user.getScope() == null || user.getScope() != 0L) {
            // A left join lets groups the login created still qualify through CREATED_BY even when
            // they have no LoginScopeToCG row.
            query.addJoin(new Join("CustomGroup", "LoginScopeToCG", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.LEFT_JOIN));
            Criteria scopeCriteria = new Criteria(Column.getColumn("LoginScopeToCG", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
            if (withOwnGroups && user.getLoginName() != null) {
                scopeCriteria = scopeCriteria.or(new Criteria(Column.getColumn("CustomGroup", "CREATED_BY"), user.getLoginName(), QueryConstants.EQUAL));
            }
            criteria = criteria.and(scopeCriteria);
            // Distinct is needed because a group created by the login and joined to several scope
            // rows would otherwise repeat once per row.
            query.setDistinct(true);
        }
        query.setCriteria(criteria);
        return getIds(query, "RESOURCE_ID");
    }

    /**
     * This is a case-insensitive linear search of the cached enabled add-on names, so "bitlocker"
     * matches "BitLocker"; a null cache counts as nothing enabled.
     */
    private boolean isAddOnEnabled(String addOnName) {
        Set<String> enabledAddOns = AddOnsCacheUtil.getAddOnsParamCache();
        if (enabledAddOns != null) {
            for (String enabledAddOn : enabledAddOns) {
                if (enabledAddOn.equalsIgnoreCase(addOnName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<Long> getIds(SelectQuery query, String columnLabel) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (HashMap<String, Object> row : SMPDataProviderUtil.getInstance().getRows(query)) {
            // The column must be selected under this label and be non-null, because it is unboxed
            // through Number.
            ids.add(((Number) row.get(columnLabel)).longValue());
        }
        return ids;
    }

    private static Integer toInteger(Object value) {
        // Keeps null as null rather than turning it into 0.
        return value == null ? null : ((Number) value).intValue();
    }
}
