/*
 * Builds the query for a view listing the BitLocker policies of one custom group, named by the
 * customGroupId request parameter. setCriteria adds two grouped subqueries as left-joined derived
 * tables: one counts the group's member computers that pass a status and platform filter, the
 * other counts the group's resources holding each policy with status 1. It then filters the
 * policies, groups by every select column, and passes the query with the login ID through
 * RBCAQueryProvider before handing it to the parent action. Any failure while building is logged
 * and rethrown.
 */
package com.me.smp.common.core.view.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.common.dataprovider.RBCAQueryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CGPolicySummaryAction extends DCViewRetrieverAction {

    private static String sourceClass = CGPolicySummaryAction.class.getName();
    private static Logger logger = Logger.getLogger("WebClientLogger");

    @Override
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
        return super.processPreRendering(viewCtx, request, response, viewUrl);
    }

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        String sourceMethod = "setCriteria";
        logger.log(Level.INFO, sourceClass + " : " + sourceMethod);
        String viewName = "";
        Criteria policyCriteria = null;
        try {
            viewName = viewCtx.getUniqueId();
            logger.info(sourceClass + " : " + sourceMethod + ":: Entered for the viewName: " + viewName);
            // Read once and reused in the applied-count subquery and in the outer filter, so both
            // counts and the policy rows refer to the same group.
            String cgId = viewCtx.getRequest().getParameter("customGroupId");
            // Started here and extended near the end with the status, deletion and group
            // conditions before it is set on the query.
            policyCriteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL);
            Column groupResCol = new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID");
            String deviceCountQuery = "DeviceCountSubQuery";
            String columnAlias = "DEVICE_COUNT";

            // Counts, per custom group, the member computers that pass the status and platform
            // filters below, exposed as DEVICE_COUNT; for example a group whose five members
            // include three such computers yields one row with DEVICE_COUNT 3.
            SelectQuery deviceCountSubQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            Column countColumn = new Column("CustomGroupMemberRel", "MEMBER_RESOURCE_ID").count();
            countColumn.setColumnAlias(columnAlias);
            deviceCountSubQuery.addSelectColumn(countColumn);
            deviceCountSubQuery.addSelectColumn(groupResCol);

            // Inner joins drop any member lacking a Computer or SecurityManagedResource row, so
            // such members are not counted.
            deviceCountSubQuery.addJoin(new Join("ManagedComputer", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, Join.INNER_JOIN));
            deviceCountSubQuery.addJoin(new Join("ManagedComputer", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            deviceCountSubQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
            deviceCountSubQuery.setCriteria(criteria);

            // Grouping by the group id gives one count row per group, which lets the derived table
            // be joined on GROUP_RESOURCE_ID.
            List<Column> groupCols = new ArrayList<>();
            groupCols.add(groupResCol);
            GroupByClause groupbyClause = new GroupByClause(groupCols);
            deviceCountSubQuery.setGroupByClause(groupbyClause);

            DerivedTable grpDerivedTable = new DerivedTable(deviceCountQuery, deviceCountSubQuery);
            // The left join keeps groups with no counted computers; their DEVICE_COUNT comes back
            // as null rather than zero.
            selectQuery.addJoin(new Join(Table.getTable("FilterToCustomGroupRel"), grpDerivedTable, new String[] { "GROUP_RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn(deviceCountQuery, columnAlias, columnAlias));

            String columnName = "APPLIED_COUNT";
            String deviceAppliedCountQuery = "DeviceAppliedCountQuery";

            // Counts, per policy, the resources of the selected group whose ResourcePolicy status
            // is 1, exposed as APPLIED_COUNT; unlike the device count this subquery is already
            // limited to cgId, so it yields at most one row per policy.
            SelectQuery appliedDeviceQuery = new SelectQueryImpl(Table.getTable("ResourcePolicy"));
            Column appliedCountColumn = new Column("ResourcePolicy", "RESOURCE_ID").count();
            appliedCountColumn.setColumnAlias(columnName);
            appliedDeviceQuery.addSelectColumn(appliedCountColumn);

            Column policyCol = new Column("ResourcePolicy", "POLICY_ID");
            appliedDeviceQuery.addSelectColumn(policyCol);

            appliedDeviceQuery.addJoin(new Join("ResourcePolicy", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, Join.INNER_JOIN));
            appliedDeviceQuery.addJoin(new Join("ResourcePolicy", "SecurityManagedResource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

            Criteria statusCriteria = new Criteria(Column.getColumn("ResourcePolicy", "STATUS_ID"), 1, QueryConstants.EQUAL);
            statusCriteria = statusCriteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgId, QueryConstants.EQUAL));

            appliedDeviceQuery.setCriteria(statusCriteria);

            List<Column> subQueryCols = new ArrayList<>();
            subQueryCols.add(policyCol);
            GroupByClause groupClause = new GroupByClause(subQueryCols);
            appliedDeviceQuery.setGroupByClause(groupClause);

            DerivedTable derivedTable = new DerivedTable(deviceAppliedCountQuery, appliedDeviceQuery);
            // Joined on the subquery's POLICY_ID; a policy held by no resource of the group keeps
            // a null APPLIED_COUNT through the left join.
            selectQuery.addJoin(new Join(Table.getTable("Policy"), derivedTable, new String[] { "POLICY_ID" }, new String[] { policyCol.getColumnName() }, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn(deviceAppliedCountQuery, columnName, columnName));

            // Built after both derived columns are added, so the grouping covers every select
            // column, including DEVICE_COUNT and APPLIED_COUNT.
            List<Column> groupByColumns = selectQuery.getSelectColumns();
            GroupByClause groupByClause = new GroupByClause(groupByColumns);

            // The result of each and() is reassigned, so the conditions accumulate: BitLocker
            // type, status 2, not deleted, and group equal to cgId.
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), 2, QueryConstants.EQUAL));
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), false, QueryConstants.EQUAL));
            policyCriteria = policyCriteria.and(new Criteria(Column.getColumn("FilterToCustomGroupRel", "GROUP_RESOURCE_ID"), cgId, QueryConstants.EQUAL));
            selectQuery.setCriteria(policyCriteria);
            selectQuery.setDistinct(true);
            selectQuery.setGroupByClause(groupByClause);

            // The query returned by getRBCGQueryUsingCG is the one passed on; reassigning the
            // parameter only changes what reaches super.setCriteria below.
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            selectQuery = RBCAQueryProvider.getInstance().getRBCGQueryUsingCG(selectQuery, loginId);

            logger.log(Level.INFO, "Finished " + sourceClass + " : " + sourceMethod + ":: for the viewName: " + viewName);
        } catch (Exception e) {
            logger.log(Level.SEVERE, sourceClass + " : " + sourceMethod + "::  viewName " + viewName + "Exception ", e);
            // A half-built query, lacking the policy filters or the group scoping, is not run.
            throw new IllegalStateException("Cannot build the query of the view " + viewName, e);
        }
        // Reached only when every building step succeeded; receives the query returned by
        // RBCAQueryProvider rather than the one the caller passed in.
        super.setCriteria(selectQuery, viewCtx);
    }
}
