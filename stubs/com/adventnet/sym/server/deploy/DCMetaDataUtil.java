// Stand-in of the host server: the metadata files the server writes for agents under <installation dir>/client-data/<customer>.
package com.adventnet.sym.server.deploy;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DCMetaDataUtil {

    protected Logger logger = Logger.getLogger("DCMetaDataLogger");

    protected DCMetaDataUtil() {
    }

    /**
     * <installation dir>/client-data/<customerId>
     */
    public String getClientDataDir(Long customerId) {
        return SyMUtil.getInstallationDir() + File.separator + "client-data" + File.separator + customerId;
    }

    /**
     * The customer's dynamic groups (CustomGroup.GROUP_CATEGORY 2): their CustomGroup rows and the
     * RESOURCE_ID, NAME and CUSTOMER_ID of their Resource rows.
     */
    public DataObject getCGCriteriaMetaDataDO(Long customerId) throws Exception {
        SelectQuery query = new SelectQueryImpl(new Table("CustomGroup"));
        query.addJoin(new Join("CustomGroup", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        for (String column : RelationalAPI.getInstance().getColumnNames("CustomGroup")) {
            query.addSelectColumn(Column.getColumn("CustomGroup", column));
        }
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "NAME"));
        query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
        Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 2, 0);
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 101, 0));
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, 0));
        query.setCriteria(criteria);
        return Persistence.getInstance().get(query);
    }

    /**
     * Writes the rows of the data object to the file as one JSON object: for each table that has
     * rows, its name (upper case) and an array of its rows, each row an object of its non-null
     * column values. A failure is logged at WARNING.
     */
    public void generateJSON(DataObject dataObject, String fileName) {
        try {
            JSONObject json = new JSONObject();
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            // the data object does not list its tables, so every table of the database is asked
            List<Object[]> tables = relationalAPI.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = CURRENT_SCHEMA ORDER BY TABLE_NAME");
            for (Object[] table : tables) {
                String tableName = (String) table[0];
                if (dataObject.size(tableName) == 0) {
                    continue;
                }
                List<String> columns = relationalAPI.getColumnNames(tableName);
                JSONArray rows = new JSONArray();
                Iterator<Row> iterator = dataObject.getRows(tableName);
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    JSONObject rowJSON = new JSONObject();
                    for (String column : columns) {
                        rowJSON.put(column, row.get(column));
                    }
                    rows.put(rowJSON);
                }
                json.put(tableName, rows);
            }
            ApiFactory.getFileAccessAPI().writeFile(fileName, json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while generating json for fileName: " + fileName, ex);
        }
    }
}
