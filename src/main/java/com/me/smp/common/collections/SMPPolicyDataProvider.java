/*
 * Queries linking policies, collections and custom groups are built here and run through
 * SMPDataProviderUtil. getLivePolicyCriteria is the shared filter: the policy count here applies
 * it, and SMPResourceService adds it when listing associated groups, so both agree on what "live"
 * means. The two collection lookups read SMPCollection by group or by id and signal absence with
 * -1 rather than null. The lazily created singleton keeps no state between calls.
 */
package com.me.smp.common.collections;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.customgroup.CGUsageModuleDetails;
import com.me.smp.common.util.SMPDataProviderUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collections (SMPCollection) and the custom groups they target (FilterToCustomGroupRel); a policy
 * reaches its groups through Policy.COLLECTION_ID.
 */
public class SMPPolicyDataProvider {

    private static Logger logger = Logger.getLogger("SMPAPILogger");
    private static SMPPolicyDataProvider smpPolicyDataProvider = null;

    private SMPPolicyDataProvider() {
    }

    public static synchronized SMPPolicyDataProvider getInstance() {
        if (smpPolicyDataProvider == null) {
            smpPolicyDataProvider = new SMPPolicyDataProvider();
        }
        return smpPolicyDataProvider;
    }

    /**
     * The lowest id of the collections of this type (COLLECTION_TYPE, ignoring case; "security"
     * stands for every SMP collection) that target the group; -1 when none.
     */
    public Long getCollectionIDAssociatedToGroup(Long customGroupId, String collectionType) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("FilterToCustomGroupRel"));
        // The inner join keeps only relations whose collection has an SMPCollection row.
        query.addJoin(new Join("FilterToCustomGroupRel", "SMPCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("FilterToCustomGroupRel", "COLLECTION_ID"));
        Criteria criteria = new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), customGroupId, QueryConstants.EQUAL);
        // Any other type is matched with LIKE, so wildcard characters in collectionType widen the
        // match.
        if (!"security".equalsIgnoreCase(collectionType)) {
            criteria = criteria.and(new Criteria(Column.getColumn("SMPCollection", "COLLECTION_TYPE"), collectionType, QueryConstants.LIKE));
        }
        query.setCriteria(criteria);
        // An ascending sort with a one-row range picks the lowest id; for example, ids 14 and 9
        // give 9.
        query.addSortColumn(new SortColumn(Column.getColumn("FilterToCustomGroupRel", "COLLECTION_ID"), true));
        query.setRange(new Range(0, 1));
        List<HashMap<String, Object>> rows = SMPDataProviderUtil.getInstance().getRows(query);
        // The result is the -1L sentinel, never null, so callers compare against -1.
        return rows.isEmpty() ? -1L : ((Number) rows.get(0).get("COLLECTION_ID")).longValue();
    }

    /** OS_PLATFORM of the collection when it is of this type (ignoring case); -1 otherwise. */
    public int osPlatformCollectionContains(Long collectionId, String collectionType) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("SMPCollection"));
        query.addSelectColumn(Column.getColumn("SMPCollection", "OS_PLATFORM"));
        // Both conditions must hold, so an existing collection of another type gives -1 just like
        // a missing one.
        query.setCriteria(new Criteria(Column.getColumn("SMPCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("SMPCollection", "COLLECTION_TYPE"), collectionType, QueryConstants.LIKE)));
        List<HashMap<String, Object>> rows = SMPDataProviderUtil.getInstance().getRows(query);
        // A null OS_PLATFORM is also reported as -1, which callers cannot tell apart from a type
        // mismatch.
        if (rows.isEmpty() || rows.get(0).get("OS_PLATFORM") == null) {
            return -1;
        }
        return ((Number) rows.get(0).get("OS_PLATFORM")).intValue();
    }

    /** Policies of this type that are live: STATUS 2 and not deleted. */
    public Criteria getLivePolicyCriteria(String policyType) {
        Criteria criteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL));
        return criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
    }

    /**
     * The number of live policies of this type that target the group;
     * null when there are none or the count fails.
     */
    public CGUsageModuleDetails getCGUsageForPolicyType(Long customGroupId, String policyType) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Policy"));
            // COUNT is not distinct, so it counts joined rows: one per policy for each relation
            // row that links its collection to this group.
            query.addJoin(new Join("Policy", "FilterToCustomGroupRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            Column countColumn = Column.getColumn("Policy", "POLICY_ID").count();
            countColumn.setColumnAlias("POLICY_COUNT");
            query.addSelectColumn(countColumn);
            Criteria criteria = getLivePolicyCriteria(policyType).and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), customGroupId, QueryConstants.EQUAL));
            query.setCriteria(criteria);
            List<HashMap<String, Object>> rows = SMPDataProviderUtil.getInstance().getRows(query);
            // The aggregate query returns one row, and a missing row is still read as zero.
            int count = rows.isEmpty() ? 0 : ((Number) rows.get(0).get("POLICY_COUNT")).intValue();
            // Zero maps to null rather than an object with count 0, so callers must treat null as
            // the group not being used by this type.
            if (count == 0) {
                return null;
            }
            CGUsageModuleDetails details = new CGUsageModuleDetails();
            // View and unique names are the policy type itself; for example, 3 live "BitLocker"
            // policies give the display name "BitLocker Policies (3)".
            details.setViewName(policyType);
            details.setUniqueName(policyType);
            details.setCount(count);
            details.setDisplayName(policyType + " Policies (" + count + ")");
            return details;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while counting " + policyType + " policies of group " + customGroupId, ex);
            return null;
        }
    }
}
