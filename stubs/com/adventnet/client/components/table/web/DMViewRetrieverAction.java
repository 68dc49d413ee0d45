// Stand-in of the host server: the controller of a table view; builds the view's query from its stored definition and applies paging and sorting from the request.
package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DMViewRetrieverAction {

    private static Logger logger = Logger.getLogger("WebClientLogger");
    private static final String IDENTIFIER = "[A-Za-z_][A-Za-z0-9_]*";

    /**
     * The base query of the custom view: CustomViewConfiguration(CVID).QUERYID names the
     * SelectQueryDefn (base table), its SelectQueryColumn rows (in COLUMN_ORDER) and its
     * SelectQueryJoin rows (in JOIN_ORDER).
     */
    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        List<Object[]> rows = relationalAPI.executeQuery("SELECT D.QUERYID, D.BASE_TABLE FROM CustomViewConfiguration CV INNER JOIN SelectQueryDefn D ON D.QUERYID = CV.QUERYID WHERE CV.CVID = ?", customViewId);
        if (rows.isEmpty()) {
            throw new Exception("No query for custom view " + customViewId + " of view " + (viewCtx == null ? null : viewCtx.getUniqueId()));
        }
        Object queryId = rows.get(0)[0];
        SelectQuery selectQuery = new SelectQueryImpl(new Table((String) rows.get(0)[1]));
        for (Object[] column : relationalAPI.executeQuery("SELECT TABLE_NAME, COLUMN_NAME FROM SelectQueryColumn WHERE QUERYID = ? ORDER BY COLUMN_ORDER", queryId)) {
            selectQuery.addSelectColumn(Column.getColumn((String) column[0], (String) column[1]));
        }
        for (Object[] join : relationalAPI.executeQuery("SELECT BASE_TABLE, BASE_COLUMN, REF_TABLE, REF_COLUMN, JOIN_TYPE FROM SelectQueryJoin WHERE QUERYID = ? ORDER BY JOIN_ORDER", queryId)) {
            selectQuery.addJoin(new Join((String) join[0], (String) join[2], new String[] { (String) join[1] }, new String[] { (String) join[3] }, ((Number) join[4]).intValue()));
        }
        return selectQuery;
    }

    /**
     * Pages the query by the request parameters startIndex (0-based, default 0) and limit
     * (default 25).
     */
    public void setRange(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        int startIndex = parse(request == null ? null : request.getParameter("startIndex"), 0);
        int limit = parse(request == null ? null : request.getParameter("limit"), 25);
        selectQuery.setRange(new Range(Math.max(startIndex, 0), limit > 0 ? limit : 25));
    }

    /**
     * Sorts by the request parameter sortColumn ("Table.COLUMN"), descending when sortOrder is
     * "desc"; no sorting without it. A sortColumn of another form is ignored.
     */
    public void setSortColumn(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        String sortColumn = request == null ? null : request.getParameter("sortColumn");
        if (sortColumn == null || sortColumn.isEmpty()) {
            return;
        }
        if (!sortColumn.matches(IDENTIFIER + "\\." + IDENTIFIER)) {
            logger.log(Level.WARNING, "Ignoring the sort column {0}", sortColumn);
            return;
        }
        String[] parts = sortColumn.split("\\.");
        boolean ascending = !"desc".equalsIgnoreCase(request.getParameter("sortOrder"));
        selectQuery.addSortColumn(new SortColumn(Column.getColumn(parts[0], parts[1]), ascending));
    }

    /**
     * The base view adds no criteria; a view's own controller overrides this.
     */
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
    }

    private static int parse(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
