// Stand-in of the host server: reads query results into DataObjects and saves their changes by primary key.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Persistence {

    private static final Persistence INSTANCE = new Persistence();

    public Persistence() {
    }

    public static Persistence getInstance() {
        return INSTANCE;
    }

    /** The query's rows split per table: one Row (with the selected columns) per distinct row of each table. */
    public DataObject get(SelectQuery query) throws DataAccessException {
        RelationalAPI api = RelationalAPI.getInstance();
        WritableDataObject dataObject = new WritableDataObject();
        try (Connection con = api.getConnection()) {
            List<Column> columns = query.getSelectColumns();
            Map<String, List<Integer>> byTable = new LinkedHashMap<>(); // table -> 0-based select indexes
            for (int i = 0; i < columns.size(); i++) {
                Column c = columns.get(i);
                if (c.getFunction() == null && c.getTableAlias() != null
                        && api.getColumnNames(c.getTableAlias()).contains(c.getColumnName().toUpperCase())) {
                    byTable.computeIfAbsent(c.getTableAlias(), k -> new ArrayList<>()).add(i);
                }
            }
            Set<List<Object>> seen = new HashSet<>();
            DataSet ds = api.executeQuery(query, con);
            try {
                while (ds.next()) {
                    for (Map.Entry<String, List<Integer>> e : byTable.entrySet()) {
                        Row row = new Row(e.getKey());
                        boolean allNull = true;
                        for (int i : e.getValue()) {
                            Object v = ds.getValue(i + 1);
                            row.values.put(columns.get(i).getColumnName().toUpperCase(), v);
                            allNull &= v == null;
                        }
                        if (!allNull && seen.add(rowKey(row))) { // all null: no row behind a left join
                            dataObject.load(row);
                        }
                    }
                }
            } finally {
                ds.close();
            }
        } catch (SQLException e) {
            throw new DataAccessException("Query failed: " + e.getMessage(), e);
        }
        return dataObject;
    }

    /** The table's rows (all columns) matching the criteria; null criteria: every row. */
    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        for (String col : columnsOf(tableName)) {
            query.addSelectColumn(Column.getColumn(tableName, col));
        }
        query.setCriteria(criteria);
        return get(query);
    }

    /** Saves the object's changes in one transaction: added rows, then updated ones. */
    public DataObject update(DataObject dataObject) throws DataAccessException {
        WritableDataObject dobj = (WritableDataObject) dataObject;
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            con.setAutoCommit(false);
            try {
                for (Row row : dobj.added) {
                    insert(con, row);
                }
                for (Row row : dobj.updated) {
                    update(con, row);
                }
                con.commit();
            } catch (SQLException | DataAccessException e) {
                con.rollback();
                throw e;
            }
        } catch (SQLException e) {
            throw new DataAccessException("Update failed: " + e.getMessage(), e);
        }
        dobj.saved();
        return dobj;
    }

    public int delete(DeleteQuery query) throws DataAccessException {
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            List<Object> params = new ArrayList<>();
            return execute(con, ((DeleteQueryImpl) query).toSQL(params), params);
        } catch (SQLException e) {
            throw new DataAccessException("Delete failed: " + e.getMessage(), e);
        }
    }

    private void insert(Connection con, Row row) throws SQLException {
        List<Object> params = new ArrayList<>(row.values.values());
        String cols = String.join(", ", row.values.keySet());
        String sql = "INSERT INTO " + row.getTableName() + " (" + cols + ") VALUES (" + String.join(", ", Collections.nCopies(params.size(), "?")) + ")";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, params);
            ps.executeUpdate();
        }
    }

    private void update(Connection con, Row row) throws SQLException, DataAccessException {
        if (row.changed.isEmpty()) {
            return;
        }
        List<Object> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE ").append(row.getTableName()).append(" SET ");
        for (String col : row.changed) {
            sql.append(params.isEmpty() ? "" : ", ").append(col).append(" = ?");
            params.add(row.values.get(col));
        }
        execute(con, sql.append(whereKey(row, params)).toString(), params);
    }

    /** " WHERE pk1 = ? AND ...", with the key values as stored. */
    private String whereKey(Row row, List<Object> params) throws DataAccessException {
        List<String> conditions = new ArrayList<>();
        for (String col : keyOf(row.getTableName())) {
            Object v = row.stored.get(col);
            if (v == null) {
                throw new DataAccessException("No value for key column " + col + " of " + row);
            }
            conditions.add(col + " = ?");
            params.add(v);
        }
        return " WHERE " + String.join(" AND ", conditions);
    }

    /** What makes a row distinct: its primary key when selected, else all its selected values. */
    private static List<Object> rowKey(Row row) throws SQLException {
        List<Object> key = new ArrayList<>();
        key.add(row.getTableName().toUpperCase());
        List<String> pk = RelationalAPI.getInstance().getPrimaryKey(row.getTableName());
        boolean pkSelected = !pk.isEmpty() && row.values.keySet().containsAll(pk);
        for (Map.Entry<String, Object> e : row.values.entrySet()) {
            if (!pkSelected || pk.contains(e.getKey())) {
                key.add(e.getValue());
            }
        }
        return key;
    }

    private static List<String> columnsOf(String table) throws DataAccessException {
        try {
            List<String> cols = RelationalAPI.getInstance().getColumnNames(table);
            if (cols.isEmpty()) {
                throw new DataAccessException("No such table: " + table);
            }
            return cols;
        } catch (SQLException e) {
            throw new DataAccessException("Cannot read the columns of " + table, e);
        }
    }

    private static List<String> keyOf(String table) throws DataAccessException {
        columnsOf(table);
        try {
            List<String> pk = RelationalAPI.getInstance().getPrimaryKey(table);
            if (pk.isEmpty()) {
                throw new DataAccessException("No primary key on " + table);
            }
            return pk;
        } catch (SQLException e) {
            throw new DataAccessException("Cannot read the primary key of " + table, e);
        }
    }

    private static int execute(Connection con, String sql, List<Object> params) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new SQLException(e.getMessage() + " in " + sql, e.getSQLState(), e);
        }
    }

    private static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Object v = params.get(i);
            boolean plain = v == null || v instanceof Number || v instanceof String || v instanceof Boolean
                    || v instanceof java.util.Date || v instanceof byte[];
            ps.setObject(i + 1, plain ? v : v.toString());
        }
    }
}
