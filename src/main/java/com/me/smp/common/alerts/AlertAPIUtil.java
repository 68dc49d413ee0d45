/*
 * The alerts of one module are read from SMPAlerts with a query built here and run by
 * SMPDataProviderUtil, which returns each row as a column-name map.
 * AlertDetailsBean.fillDataFromMap turns those maps into typed API objects.
 */
package com.me.smp.common.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.me.smp.common.util.SMPDataProviderUtil;

import java.util.HashMap;
import java.util.List;

public class AlertAPIUtil {

    /**
     * These names are the keys each returned map carries; AlertDetailsBean reads exactly these
     * keys, so renaming one here needs the same change there.
     */
    private static final String[] ALERT_COLUMNS = {"ALERT_ID", "MODULE_ID", "TITLE", "MESSAGE", "SEVERITY", "CREATED_TIME"};
    private static AlertAPIUtil alertAPIUtil = null;

    private AlertAPIUtil() {
    }

    public static synchronized AlertAPIUtil getInstance() {
        if (alertAPIUtil == null) {
            alertAPIUtil = new AlertAPIUtil();
        }
        return alertAPIUtil;
    }

    /** The module's SMPAlerts rows, newest first, each as a map of column name to value. */
    public List<HashMap<String, Object>> getAlertsByModule(Long moduleId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("SMPAlerts"));
        // Only these six columns are selected, so no other key appears in the returned maps.
        for (String column : ALERT_COLUMNS) {
            query.addSelectColumn(Column.getColumn("SMPAlerts", column));
        }
        query.setCriteria(new Criteria(Column.getColumn("SMPAlerts", "MODULE_ID"), moduleId, QueryConstants.EQUAL));
        // The false flag makes the sort descending on CREATED_TIME; rows with equal times come
        // back in no order fixed by this query.
        query.addSortColumn(new SortColumn(Column.getColumn("SMPAlerts", "CREATED_TIME"), false));
        return SMPDataProviderUtil.getInstance().getRows(query);
    }
}
