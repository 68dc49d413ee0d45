/*
 * Maintains which resources a policy or collection targets through the ResourcePolicy and
 * CollnToResources tables. Reads go through SMPDataProviderUtil and writes through SyMUtil's
 * persistence. Each add method loads all rows of one policy or collection and inserts or updates
 * one row per distinct resource. It then writes the whole DataObject back in a single update. Each
 * delete method builds a criteria and hands it to deleteRows.
 */
package com.me.smp.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes and deletes the targets of SMP policies (ResourcePolicy) and collections
 * (CollnToResources).
 */
public class SMPPolicyUtil {

    private static Logger logger = Logger.getLogger("SMPAPILogger");
    private static SMPPolicyUtil smpPolicyUtil = null;

    private SMPPolicyUtil() {
    }

    public static synchronized SMPPolicyUtil getInstance() {
        if (smpPolicyUtil == null) {
            smpPolicyUtil = new SMPPolicyUtil();
        }
        return smpPolicyUtil;
    }

    /**
     * Removes the resource from every policy of the customer and from those policies'
     * collections.
     */
    public void deletePolicyCollectionForSMPModules(Long resourceId, Long customerId) throws Exception {
        // All policies of the customer are read, not only those linked to the resource; the delete
        // criteria below narrow the rows to the resource.
        SelectQuery query = new SelectQueryImpl(Table.getTable("Policy"));
        query.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
        query.addSelectColumn(Column.getColumn("Policy", "COLLECTION_ID"));
        query.setCriteria(new Criteria(Column.getColumn("Policy", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        List<Long> policyIds = new ArrayList<>();
        List<Long> collectionIds = new ArrayList<>();
        for (HashMap<String, Object> row : SMPDataProviderUtil.getInstance().getRows(query)) {
            policyIds.add(((Number) row.get("POLICY_ID")).longValue());
            // A policy without a collection still counts towards the ResourcePolicy delete but
            // adds nothing to the collection list.
            if (row.get("COLLECTION_ID") != null) {
                collectionIds.add(((Number) row.get("COLLECTION_ID")).longValue());
            }
        }
        // Each delete is skipped when its id list is empty, so a customer without policies causes
        // no delete at all.
        if (!policyIds.isEmpty()) {
            deleteRows("ResourcePolicy", new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("ResourcePolicy", "POLICY_ID"), policyIds.toArray(new Long[0]), QueryConstants.IN)));
        }
        if (!collectionIds.isEmpty()) {
            deleteRows("CollnToResources", new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionIds.toArray(new Long[0]), QueryConstants.IN)));
        }
        // The logged counts are of the customer's policies and collections considered, not of rows
        // actually deleted.
        logger.log(Level.INFO, "Resource {0} removed from {1} policies and {2} collections of customer {3}", new Object[]{resourceId, policyIds.size(), collectionIds.size(), customerId});
    }

    /**
     * Deletes the ResourcePolicy rows of the policies, only of the resources given when
     * resourceIds is not null. Nothing is deleted without policies.
     */
    public void deleteExistingResourcePolicies(List<Long> resourceIds, List<Long> policyIds) throws Exception {
        if (policyIds == null || policyIds.isEmpty()) {
            return;
        }
        Criteria criteria = new Criteria(Column.getColumn("ResourcePolicy", "POLICY_ID"), policyIds.toArray(new Long[0]), QueryConstants.IN);
        if (resourceIds != null) {
            // An empty, non-null list deletes nothing; only null removes the resource filter,
            // which deletes the policies' rows for every resource.
            if (resourceIds.isEmpty()) {
                return;
            }
            criteria = criteria.and(new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_ID"), resourceIds.toArray(new Long[0]), QueryConstants.IN));
        }
        deleteRows("ResourcePolicy", criteria);
    }

    /**
     * Makes each resource a target of the policy with the given status, time and remarks
     * (inserting or updating its ResourcePolicy row).
     */
    public void addResourceAssociatedToPolicy(List<Long> resourceIds, Long policyId, int status, Long appliedTime, String remarks) throws Exception {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return;
        }
        Criteria criteria = new Criteria(Column.getColumn("ResourcePolicy", "POLICY_ID"), policyId, QueryConstants.EQUAL);
        // One read loads every ResourcePolicy row of the policy; the loop matches resources
        // against it in memory instead of querying per resource.
        DataObject dataObject = SyMUtil.getPersistence().get("ResourcePolicy", criteria);
        // The set drops duplicate ids while keeping first-seen order, so [5, 5, 7] is handled as
        // [5, 7].
        for (Long resourceId : new LinkedHashSet<>(resourceIds)) {
            Row row = dataObject.getRow("ResourcePolicy", new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            boolean isNew = row == null;
            if (isNew) {
                row = new Row("ResourcePolicy");
                row.set("RESOURCE_ID", resourceId);
                row.set("POLICY_ID", policyId);
            }
            // Status, time and remarks are set on new and existing rows alike, so a repeated call
            // overwrites the earlier values; null time or remarks are written as given.
            row.set("STATUS_ID", status);
            row.set("APPLIED_TIME", appliedTime);
            row.set("REMARKS", remarks);
            if (isNew) {
                dataObject.addRow(row);
            } else {
                dataObject.updateRow(row);
            }
        }
        // Nothing is written until this single update, so an exception inside the loop leaves the
        // table untouched by this call.
        SyMUtil.getPersistence().update(dataObject);
    }

    /**
     * Makes each resource a target of the collection with the given status (inserting or
     * updating its CollnToResources row).
     */
    public void addTargetsToCollection(Long collectionId, List<Long> resourceIds, int status) throws Exception {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return;
        }
        Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
        DataObject dataObject = SyMUtil.getPersistence().get("CollnToResources", criteria);
        for (Long resourceId : new LinkedHashSet<>(resourceIds)) {
            Row row = dataObject.getRow("CollnToResources", new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            // A new row gets both ids and the status; an existing row only has STATUS changed.
            if (row == null) {
                row = new Row("CollnToResources");
                row.set("COLLECTION_ID", collectionId);
                row.set("RESOURCE_ID", resourceId);
                row.set("STATUS", status);
                dataObject.addRow(row);
            } else {
                row.set("STATUS", status);
                dataObject.updateRow(row);
            }
        }
        SyMUtil.getPersistence().update(dataObject);
    }

    /**
     * Deletes all matching rows in one statement; the callers here always pass a criteria that
     * filters on POLICY_ID or COLLECTION_ID.
     */
    private void deleteRows(String tableName, Criteria criteria) throws Exception {
        DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
        deleteQuery.setCriteria(criteria);
        SyMUtil.getPersistence().delete(deleteQuery);
    }
}
