/*
 * Runs SelectQuery objects through RelationalAPI and turns each result into a list of
 * label-to-value maps, which the other providers read by column name. getOSBasedComputersForCG
 * builds on it. It takes the group query from SMPResourceUtil, adds the two columns it needs and
 * groups the computer ids by platform. Every getRows call opens and closes its own connection.
 */
package com.me.smp.common.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SMPDataProviderUtil {

    private static Logger logger = Logger.getLogger("SMPAPILogger");
    private static SMPDataProviderUtil smpDataProviderUtil = null;

    private SMPDataProviderUtil() {
    }

    public static synchronized SMPDataProviderUtil getInstance() {
        if (smpDataProviderUtil == null) {
            smpDataProviderUtil = new SMPDataProviderUtil();
        }
        return smpDataProviderUtil;
    }

    /**
     * Runs the query and returns its rows in order, each as a map of column label (alias, else
     * column name) to value.
     */
    public List<HashMap<String, Object>> getRows(SelectQuery selectQuery) throws Exception {
        List<HashMap<String, Object>> rows = new ArrayList<>();
        // The count comes from the query, not the result, so the query must already have all its
        // select columns; the loop index then runs from 1 as in JDBC.
        int columnCount = selectQuery.getSelectColumns().size();
        Connection con = null;
        DataSet ds = null;
        try {
            // Connection and data set are closed in finally even when execution throws, the data
            // set before its connection.
            con = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(selectQuery, con);
            while (ds.next()) {
                HashMap<String, Object> row = new HashMap<>();
                for (int index = 1; index <= columnCount; index++) {
                    // Two columns with the same label, such as NAME from two tables, share one key
                    // and the later column overwrites the earlier.
                    row.put(ds.getColumnName(index), ds.getValue(index));
                }
                rows.add(row);
            }
        } finally {
            if (ds != null) {
                ds.close();
            }
            if (con != null) {
                con.close();
            }
        }
        return rows;
    }

    /**
     * The group's managed, security-managed computers of the given platforms, keyed by
     * Computer.OS_PLATFORM. Platforms without computers have no key.
     */
    public HashMap<Integer, List<Long>> getOSBasedComputersForCG(Long customGroupID, int groupCategory, List<Integer> platformIDs, Long customerID) throws Exception {
        HashMap<Integer, List<Long>> computersByPlatform = new HashMap<>();
        SelectQuery query = SMPResourceUtil.getInstance().getCGComputersQuery(customGroupID, groupCategory, platformIDs, customerID, null, null);
        // getCGComputersQuery returns a query with no select columns, so these two are the only
        // ones and each row has exactly RESOURCE_ID and OS_PLATFORM.
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));
        for (HashMap<String, Object> row : getRows(query)) {
            // The key is the stored platform: a request for 4 fetches platforms 1 and 2, and those
            // computers land under keys 1 and 2, never under 4.
            Integer platform = ((Number) row.get("OS_PLATFORM")).intValue();
            if (!computersByPlatform.containsKey(platform)) {
                computersByPlatform.put(platform, new ArrayList<Long>());
            }
            computersByPlatform.get(platform).add(((Number) row.get("RESOURCE_ID")).longValue());
        }
        logger.log(Level.FINE, "Computers of group {0} by platform: {1}", new Object[]{customGroupID, computersByPlatform});
        return computersByPlatform;
    }
}
