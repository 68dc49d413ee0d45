/*
 * Selects the managed computers of a custom group. getCGComputersQuery builds the shared query. It
 * joins ManagedComputer to Resource, Computer and SecurityManagedResource, and adds the membership
 * join except for the all-computers category. Callers add their own select columns before running
 * it. getComputersForCG runs it through SMPDataProviderUtil.getRows and returns the ids;
 * SMPDataProviderUtil.getOSBasedComputersForCG reuses the same query to group ids by platform.
 */
package com.me.smp.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SMPResourceUtil {

    /** GROUP_CATEGORY of the group that holds every managed computer of the customer. */
    public static final int ALL_COMPUTERS_GROUP_CATEGORY = 10;

    private static SMPResourceUtil smpResourceUtil = null;

    private SMPResourceUtil() {
    }

    public static synchronized SMPResourceUtil getInstance() {
        if (smpResourceUtil == null) {
            smpResourceUtil = new SMPResourceUtil();
        }
        return smpResourceUtil;
    }

    /**
     * Same as the five-argument form without a branch-office filter; the int category is boxed
     * there.
     */
    public List<Long> getComputersForCG(Long customGroupID, int groupCategory, List<Integer> platformIDs, Long customerID) throws Exception {
        return getComputersForCG(customGroupID, groupCategory, platformIDs, customerID, null);
    }

    /**
     * Ids of the group's managed, security-managed computers of the platforms, in the branch
     * offices given (null: any office).
     */
    public List<Long> getComputersForCG(Long customGroupID, Integer groupCategory, List<Integer> platformIDs, Long customerID, List<Long> branchOfficeIDs) throws Exception {
        List<Long> computers = new ArrayList<>();
        // groupCategory is unboxed when passed on, so a null category throws NullPointerException
        // before any query runs.
        SelectQuery query = getCGComputersQuery(customGroupID, groupCategory, platformIDs, customerID, branchOfficeIDs, null);
        // Only RESOURCE_ID is selected, so each row map has that one key; the id order is not
        // fixed since no ORDER BY is set.
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        for (HashMap<String, Object> row : SMPDataProviderUtil.getInstance().getRows(query)) {
            computers.add(((Number) row.get("RESOURCE_ID")).longValue());
        }
        return computers;
    }

    /**
     * The query (no select columns yet) of a group's computers: managed (status 61), security
     * managed, of the customer and of the platforms (4 stands for 1 and 2). The all-computers
     * group takes every such computer; other groups their members. Computers without an office
     * count as outside any office with a distribution server. searchStr matches the name,
     * ignoring case.
     */
    public SelectQuery getCGComputersQuery(Long customGroupID, int groupCategory, List<Integer> platformIDs, Long customerID, List<Long> branchOfficeIDs, String searchStr) {
        List<Integer> platforms = new ArrayList<>();
        // platformIDs must not be null; as an example, [4, 3] becomes [1, 2, 3], and a null entry
        // is kept as null.
        for (Integer platformID : platformIDs) {
            // The null check comes first so a null entry is not unboxed for the comparison with 4.
            if (platformID != null && platformID == 4) {
                platforms.add(1);
                platforms.add(2);
            } else {
                platforms.add(platformID);
            }
        }
        // All joins are inner, so a computer missing from Resource, Computer or
        // SecurityManagedResource is left out.
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        // An empty platform list is replaced by -1 so the IN is never built from an empty array.
        criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platforms.isEmpty() ? new Integer[]{-1} : platforms.toArray(new Integer[0]), QueryConstants.IN));
        // For the all-computers category customGroupID is not used at all; any other category
        // keeps only computers with a membership row for the group.
        if (groupCategory != ALL_COMPUTERS_GROUP_CATEGORY) {
            query.addJoin(new Join("ManagedComputer", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
            criteria = criteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL));
        }
        if (branchOfficeIDs != null) {
            // An empty list leaves only computers whose BRANCH_OFFICE_ID is null; [7] keeps
            // computers of office 7 or of no office.
            Criteria officeCriteria = new Criteria(Column.getColumn("ManagedComputer", "BRANCH_OFFICE_ID"), null, QueryConstants.EQUAL);
            if (!branchOfficeIDs.isEmpty()) {
                officeCriteria = officeCriteria.or(new Criteria(Column.getColumn("ManagedComputer", "BRANCH_OFFICE_ID"), branchOfficeIDs.toArray(new Long[0]), QueryConstants.IN));
            }
            criteria = criteria.and(officeCriteria);
        }
        if (searchStr != null && !searchStr.trim().isEmpty()) {
            // The text is trimmed and wrapped in '*' for the LIKE, so " pc " is sent as "*pc*";
            // blank text adds no filter.
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), "*" + searchStr.trim() + "*", QueryConstants.LIKE));
        }
        query.setCriteria(criteria);
        return query;
    }
}
