// Stand-in of the host server: the database access on embedded H2 (connections, query execution, scripts, table metadata).
package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

/**
 * Reaches an embedded H2 database named by the system property smp.db.url, or a file database
 * under the working directory when that property is unset. Each call opens a new DriverManager
 * connection as user sa. The host's RelationalAPI instead takes its connections from the database
 * it is configured with. Column and primary-key lists are cached per URL and table, and runScript
 * clears both caches after a script runs.
 */
public class RelationalAPI {

    private static final Logger LOGGER = Logger.getLogger("RelationalAPI");
    private static final String DEFAULT_URL = "jdbc:h2:./smpdb;AUTO_SERVER=TRUE";
    private static final RelationalAPI INSTANCE = new RelationalAPI();

    // key: database URL + "|" + upper-case table name
    private final Map<String, List<String>> columnCache = new ConcurrentHashMap<>();
    private final Map<String, List<String>> keyCache = new ConcurrentHashMap<>();

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    /** A new connection to the database named by the system property smp.db.url (read at each call). */
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url(), "sa", "");
    }

    private static String url() {
        return System.getProperty("smp.db.url", DEFAULT_URL);
    }

    /** Runs the query on the given connection; the caller closes the DataSet and then the connection. */
    public DataSet executeQuery(SelectQuery query, Connection con) throws SQLException {
        List<Object> params = new ArrayList<>();
        String sql = ((SelectQueryImpl) query).toSQL(params);
        LOGGER.fine(sql + " " + params);
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            bind(ps, params);
            return new DataSet(ps, ps.executeQuery());
        } catch (SQLException e) {
            ps.close();
            throw new SQLException(e.getMessage() + " in " + sql, e.getSQLState(), e);
        }
    }

    public String getDeleteSQL(DeleteQuery query) throws SQLException {
        return ((DeleteQueryImpl) query).toSQL(new ArrayList<>());
    }

    /** Runs a .sql script, a classpath resource (e.g. "host-schema.sql"). */
    public void runScript(String resource) throws SQLException {
        String name = resource.startsWith("/") ? resource.substring(1) : resource;
        InputStream in = RelationalAPI.class.getClassLoader().getResourceAsStream(name);
        try (Connection con = getConnection()) {
            if (in == null) {
                throw new SQLException("Script not found: " + resource);
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                RunScript.execute(con, reader);
            } catch (java.io.IOException e) {
                throw new SQLException("Cannot read script " + resource, e);
            }
        } finally {
            columnCache.clear();
            keyCache.clear();
        }
    }

    public int executeUpdate(String sql, Object... params) throws SQLException {
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, Arrays.asList(params));
            return ps.executeUpdate();
        }
    }

    /** Every row of the query, each as an array of its column values. */
    public List<Object[]> executeQuery(String sql, Object... params) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, Arrays.asList(params));
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The table's columns in table order, upper case (empty if no such table). */
    public List<String> getColumnNames(String table) throws SQLException {
        return metadata(table, columnCache, false);
    }

    /** The table's primary key columns in key order, upper case (empty if none). */
    public List<String> getPrimaryKey(String table) throws SQLException {
        return metadata(table, keyCache, true);
    }

    private List<String> metadata(String table, Map<String, List<String>> cache, boolean keys) throws SQLException {
        String key = url() + "|" + table.toUpperCase();
        List<String> names = cache.get(key);
        if (names != null) {
            return names;
        }
        names = new ArrayList<>();
        try (Connection con = getConnection()) {
            DatabaseMetaData md = con.getMetaData();
            String schema = con.getSchema();
            try (ResultSet rs = keys ? md.getPrimaryKeys(null, schema, table.toUpperCase()) : md.getColumns(null, schema, table.toUpperCase(), null)) {
                List<Object[]> found = new ArrayList<>();
                while (rs.next()) {
                    found.add(new Object[] {rs.getInt(keys ? "KEY_SEQ" : "ORDINAL_POSITION"), rs.getString("COLUMN_NAME")});
                }
                found.sort((a, b) -> Integer.compare((Integer) a[0], (Integer) b[0]));
                for (Object[] f : found) {
                    names.add((String) f[1]);
                }
            }
        }
        names = Collections.unmodifiableList(names);
        if (!names.isEmpty() || keys && !getColumnNames(table).isEmpty()) {
            cache.put(key, names);
        }
        return names;
    }

    private static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, sqlValue(params.get(i)));
        }
    }

    /** A value as JDBC takes it: JSON null becomes null, types JDBC does not know become text. */
    private static Object sqlValue(Object v) {
        if (v == null || v.equals(null)) {
            return null;
        }
        if (v instanceof Number || v instanceof String || v instanceof Boolean || v instanceof java.util.Date || v instanceof byte[]) {
            return v;
        }
        return v.toString();
    }
}
