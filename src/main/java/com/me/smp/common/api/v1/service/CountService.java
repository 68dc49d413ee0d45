/*
 * Decides whether a table view's query returns any data. It resolves the view's query id and
 * controller class from two database-built maps, cached under "viewQueryIdMapper" and
 * "viewClassMapper". getViewNameCount first checks that a query id is mapped for the view's unique
 * id. It then has getSelectQueryFromViewController build the view's SelectQuery through its
 * controller, narrows it to one row and runs it. Each loader returns the cached map only when it
 * already holds the requested view name; otherwise it rebuilds the whole map and stores it back.
 * Failures are logged and turned into false, null or a possibly empty map rather than thrown.
 */
package com.me.smp.common.api.v1.service;

import com.adventnet.client.components.table.web.DMViewRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * @Singleton
 */
public class CountService {

    private static final String SOURCE_CLASS = "CountService";
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");
    /**
     * Created lazily on the first getInstance call; the private constructor leaves getInstance as
     * the only way in.
     */
    private static CountService countService = null;

    private CountService() {
        // Private Constructor for Singleton Access
    }

    public static CountService getInstance() {
        if (countService == null) {
            countService = new CountService();
        }
        return countService;
    }

    /**
     * Returns true only when the first result row has a non-null first column. It returns false
     * when no query id is mapped, no query can be built, the result is empty or any exception
     * occurs. The declared SQLException comes from the closes in the finally block.
     */
    public Boolean getViewNameCount(ViewContext viewCtx) throws SQLException {
        String sourceMethod = "getViewNameCount";
        Connection con = null;
        DataSet ds = null;
        try {
            String viewName = viewCtx.getUniqueId();

            HashMap<String, Long> viewQueryIdMapper = viewQueryIDMappingLoader(viewName);
            // -1 marks a view with no mapped query id; for example a view name missing from the
            // map keeps -1, and the method returns false before any query is built or run.
            Long queryID = -1L;

            // Keys are ACColumnConfigurationList NAME values and the lookup uses the trimmed id.
            // The mapped query id serves only as a presence check, because the query itself comes
            // from the view controller.
            if (viewQueryIdMapper.get(viewName.trim()) != null) {
                queryID = viewQueryIdMapper.get(viewName.trim());
            }
            if (queryID == -1) {
                return Boolean.FALSE;
            }
            SelectQuery selectQuery = getSelectQueryFromViewController(viewCtx);
            // The one-row range is set after the controller's own setRange, so it replaces that
            // paging. A null query, from a missing controller or a build failure, falls through to
            // false.
            if (selectQuery != null) {
                // Enforcing range to get minimal data
                selectQuery.setRange(new Range(0, 1));

                // Holding the connection and dataset in outer variables lets the finally block
                // close both on every exit, including the early return true inside the loop.
                con = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(selectQuery, con);

                // Only the first result column is inspected, so a row whose first value is null
                // does not count as data.
                while (ds.next()) {
                    String colName = ds.getColumnName(1);
                    Object obj = ds.getValue(colName);
                    if (obj != null) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            SyMLogger.error(logger, SOURCE_CLASS, sourceMethod, "Exception", e);
            return Boolean.FALSE;
        } finally {
            if (ds != null) {
                ds.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Instantiates the controller class mapped to the view, has it build the query for the custom
     * view id taken from the view configuration, then applies range, sort column and criteria in
     * that order. Returns null when no controller is mapped or when any step throws, including
     * class loading, instantiation or the cast to DMViewRetrieverAction.
     */
    public SelectQuery getSelectQueryFromViewController(ViewContext viewCtx) {
        String sourceMethod = "setCriteria";
        logger.log(Level.INFO, SOURCE_CLASS + " : " + sourceMethod);
        String viewName = "";
        try {
            viewName = viewCtx.getUniqueId();

            HashMap<String, Object> viewClassMapper = viewClassMappingLoader(viewName);
            // Objects.toString with a null default yields null both when the view has no entry and
            // when the stored controller value is null.
            String viewControllerName = Objects.toString(viewClassMapper.get(viewName), null);
            if (viewControllerName != null) {
                // Instantiate the view's controller by reflection to build its query
                DMViewRetrieverAction dmViewRetrieverAction = (DMViewRetrieverAction) Class.forName(viewControllerName).newInstance();
                DataObject tableViewDO = viewCtx.getModel().getViewConfiguration();
                Object customViewId = tableViewDO.getFirstValue("ACTableViewConfig", 2);
                SelectQuery selectQuery = dmViewRetrieverAction.getSelectQuery(customViewId, viewCtx);
                dmViewRetrieverAction.setRange(selectQuery, viewCtx);
                dmViewRetrieverAction.setSortColumn(selectQuery, viewCtx);
                dmViewRetrieverAction.setCriteria(selectQuery, viewCtx);
                return selectQuery;
            } else {
                logger.log(Level.INFO, "The viewController is not available for the viewname: " + viewName);
            }
            // Reached only when no controller was found, because the other branch returns, so
            // viewControllerName is always null in this message.
            logger.log(Level.INFO, "Select Query after applying criteria in " + sourceMethod + " viewControllerName: " + viewControllerName);
        } catch (Exception e) {
            SyMLogger.error(logger, SOURCE_CLASS, sourceMethod, "Exception", e);
        }
        return null;
    }

    /**
     * Maps column configuration list names to custom view query ids. Because the cache is used
     * only when it contains viewName, a name present in no configuration forces a full database
     * reload on every call. On an exception the partly built or empty map is returned, and the
     * cache is left unchanged if putCache was not reached.
     */
    public HashMap<String, Long> viewQueryIDMappingLoader(String viewName) {
        String sourceMethod = "viewQueryIDMappingLoader";
        HashMap<String, Long> viewQueryIdMapper = new HashMap<>();
        logger.log(Level.INFO, SOURCE_CLASS + " : " + sourceMethod);
        DataObject dataObject;
        try {
            HashMap viewQueryIdMapperCache = (HashMap) ApiFactory.getCacheAccessAPI().getCache("viewQueryIdMapper", 2);
            if (viewQueryIdMapperCache != null && viewQueryIdMapperCache.containsKey(viewName)) {
                viewQueryIdMapper = viewQueryIdMapperCache;
                logger.log(Level.INFO, "viewQueryIdMapper Hashmap has been retrived with size of: " + viewQueryIdMapper.size());
                return viewQueryIdMapper;
            } else {
                SelectQuery selectQuery = new SelectQueryImpl(new Table("ACTableViewConfig"));
                selectQuery.addSelectColumn(new Column("ACTableViewConfig", "NAME"));
                selectQuery.addSelectColumn(new Column("ACTableViewConfig", "CVNAME"));
                selectQuery.addSelectColumn(new Column("ACTableViewConfig", "COLUMNCONFIGLIST"));
                selectQuery.addSelectColumn(new Column("ACColumnConfigurationList", "NAME_NO"));
                selectQuery.addSelectColumn(new Column("ACColumnConfigurationList", "NAME"));
                selectQuery.addSelectColumn(new Column("CustomViewConfiguration", "CVID"));
                selectQuery.addSelectColumn(new Column("CustomViewConfiguration", "CVNAME"));
                selectQuery.addSelectColumn(new Column("CustomViewConfiguration", "QUERYID"));
                // Both inner joins drop table views that lack a matching custom view or column
                // configuration list, so such views never appear in the map.
                selectQuery.addJoin(new Join("ACTableViewConfig", "CustomViewConfiguration", new String[]{"CVNAME"}, new String[]{"CVID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("ACTableViewConfig", "ACColumnConfigurationList", new String[]{"COLUMNCONFIGLIST"}, new String[]{"NAME_NO"}, Join.INNER_JOIN));
                dataObject = SyMUtil.getPersistence().get(selectQuery);
                if (dataObject != null && !dataObject.isEmpty()) {
                    Iterator acTableViewConfigIterator = dataObject.getRows("ACTableViewConfig");
                    while (acTableViewConfigIterator.hasNext()) {
                        Row acTableViewConfigRow = (Row) acTableViewConfigIterator.next();
                        // Related rows are found in the fetched DataObject by matching CVID to
                        // this row's CVNAME and NAME_NO to its COLUMNCONFIGLIST, mirroring the
                        // joins.
                        Row customViewConfigRow = dataObject.getRow("CustomViewConfiguration", new Criteria(new Column("CustomViewConfiguration", "CVID"), acTableViewConfigRow.get("CVNAME"), QueryConstants.EQUAL));
                        Row acColConfigListRow = dataObject.getRow("ACColumnConfigurationList", new Criteria(new Column("ACColumnConfigurationList", "NAME_NO"), acTableViewConfigRow.get("COLUMNCONFIGLIST"), QueryConstants.EQUAL));

                        if (customViewConfigRow != null && acColConfigListRow != null) {
                            // A duplicate name keeps the last row iterated. QUERYID must hold a
                            // Long, or the cast throws and ends the whole load.
                            viewQueryIdMapper.put(acColConfigListRow.get("NAME").toString(), (Long) customViewConfigRow.get("QUERYID"));
                        }
                    }
                }
                ApiFactory.getCacheAccessAPI().putCache("viewQueryIdMapper", viewQueryIdMapper, 2);
                logger.log(Level.INFO, "viewQueryIdMapper Hashmap has been retrived with size of: " + viewQueryIdMapper.size());
            }
        } catch (Exception e) {
            SyMLogger.error(logger, SOURCE_CLASS, sourceMethod, "Exception", e);
        }
        return viewQueryIdMapper;
    }

    /**
     * Follows the same cache-or-reload pattern, mapping view names to their WebViewConfig
     * VIEWCONTROLLER value, which getSelectQueryFromViewController loads as a class name.
     */
    public HashMap<String, Object> viewClassMappingLoader(String viewName) {
        String sourceMethod = "viewClassMappingLoader";
        logger.log(Level.INFO, SOURCE_CLASS + " : " + sourceMethod);
        HashMap<String, Object> viewClassMapper = new HashMap();
        DataObject dataObject;
        try {
            HashMap viewClassMapperCache = (HashMap) ApiFactory.getCacheAccessAPI().getCache("viewClassMapper", 2);
            if (viewClassMapperCache != null && viewClassMapperCache.containsKey(viewName)) {
                viewClassMapper = viewClassMapperCache;
                logger.log(Level.INFO, "viewClassMapper Hashmap has been retrived with size of: " + viewClassMapper.size());
                return viewClassMapper;
            } else {
                SelectQuery selectQuery = new SelectQueryImpl(new Table("ViewConfiguration"));
                selectQuery.addSelectColumn(new Column("ViewConfiguration", "VIEWNAME_NO"));
                selectQuery.addSelectColumn(new Column("ViewConfiguration", "VIEWNAME"));
                selectQuery.addSelectColumn(new Column("WebViewConfig", "VIEWNAME"));
                selectQuery.addSelectColumn(new Column("WebViewConfig", "VIEWCONTROLLER"));
                selectQuery.addJoin(new Join("ViewConfiguration", "WebViewConfig", new String[]{"VIEWNAME_NO"}, new String[]{"VIEWNAME"}, Join.LEFT_JOIN));
                dataObject = SyMUtil.getPersistence().get(selectQuery);

                if (dataObject != null && !dataObject.isEmpty()) {
                    Iterator viewConfigIterator = dataObject.getRows("ViewConfiguration");
                    while (viewConfigIterator.hasNext()) {
                        Row viewConfigRow = (Row) viewConfigIterator.next();
                        Row webConfigRow = dataObject.getRow("WebViewConfig", new Criteria(new Column("WebViewConfig", "VIEWNAME"), viewConfigRow.get("VIEWNAME_NO"), QueryConstants.EQUAL));

                        // The left join keeps views without a WebViewConfig row, but they are
                        // skipped here, so such views get no controller and their query cannot be
                        // built.
                        if (viewConfigRow != null && webConfigRow != null) {
                            viewClassMapper.put(viewConfigRow.get("VIEWNAME").toString(), webConfigRow.get("VIEWCONTROLLER"));
                        }

                    }
                }
                ApiFactory.getCacheAccessAPI().putCache("viewClassMapper", viewClassMapper, 2);
                logger.log(Level.INFO, "viewClassMapper Hashmap has been retrived with size of: " + viewClassMapper.size());
            }
        } catch (Exception e) {
            SyMLogger.error(logger, SOURCE_CLASS, sourceMethod, "Exception", e);
        }
        return viewClassMapper;
    }
}
