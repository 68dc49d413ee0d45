/*
 * Reads single fields of a custom group by inner-joining CustomGroup to Resource on RESOURCE_ID
 * and taking the first row that SMPDataProviderUtil.getRows returns. getResourceID goes the other
 * way, from a name to an id, and queries Resource alone. The public getters map an empty result to
 * -1 or null. A group whose column is null therefore looks the same as a missing group. The class
 * is a lazily built singleton that holds no state besides its instance.
 */
package com.me.smp.common.dataprovider;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.smp.common.util.SMPDataProviderUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Custom groups as the SMP module reads them: a Resource (RESOURCE_TYPE 101) with its CustomGroup
 * row.
 */
public class ResourceDataProvider {

    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from each
     * building one.
     */
    private static ResourceDataProvider resourceDataProvider = null;

    private ResourceDataProvider() {
    }

    public static synchronized ResourceDataProvider getInstance() {
        if (resourceDataProvider == null) {
            resourceDataProvider = new ResourceDataProvider();
        }
        return resourceDataProvider;
    }

    /** GROUP_CATEGORY of the customer's group; -1 when the customer has no such group. */
    public int getCGCategoryID(Long customGroupId, Long customerId) throws Exception {
        // The customer filter is on Resource, which getGroupValue always joins, so a group of
        // another customer yields no row and the method returns -1.
        Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        Object category = getGroupValue(customGroupId, "CustomGroup", "GROUP_CATEGORY", criteria);
        // Going through Number accepts whichever numeric class the data layer returns for the
        // column before narrowing to int.
        return category == null ? -1 : ((Number) category).intValue();
    }

    /** GROUP_TYPE of the group; -1 when there is no such group. */
    public Integer getGroupType(Long customGroupId) throws Exception {
        Object groupType = getGroupValue(customGroupId, "CustomGroup", "GROUP_TYPE", null);
        return groupType == null ? -1 : ((Number) groupType).intValue();
    }

    /**
     * Returns null both when the group does not exist and when its NAME is null; any other value
     * is turned into text with toString.
     */
    public String getGroupName(Long customGroupId) throws Exception {
        Object name = getGroupValue(customGroupId, "Resource", "NAME", null);
        return name == null ? null : name.toString();
    }

    /** Id of the custom group of this name; null when there is none. */
    public Long getResourceID(String groupName) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        // The RESOURCE_TYPE filter keeps other kinds of resource that share the name out of the
        // match.
        query.setCriteria(new Criteria(Column.getColumn("Resource", "NAME"), groupName, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, QueryConstants.EQUAL)));
        List<HashMap<String, Object>> rows = SMPDataProviderUtil.getInstance().getRows(query);
        // With several groups of this name, the first row returned wins; no ORDER BY is set, so
        // which row that is is not fixed.
        return rows.isEmpty() ? null : ((Number) rows.get(0).get("RESOURCE_ID")).longValue();
    }

    /**
     * The value is looked up by bare column name because getRows keys each row by column label,
     * not by table; tableName only picks the table of the single select column.
     */
    private Object getGroupValue(Long customGroupId, String tableName, String columnName, Criteria extraCriteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
        // Inner join: a CustomGroup row without a matching Resource row is not found at all, so
        // the getters fall back to -1 or null.
        query.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(tableName, columnName));
        Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), customGroupId, QueryConstants.EQUAL);
        query.setCriteria(extraCriteria == null ? criteria : criteria.and(extraCriteria));
        List<HashMap<String, Object>> rows = SMPDataProviderUtil.getInstance().getRows(query);
        return rows.isEmpty() ? null : rows.get(0).get(columnName);
    }
}
