// Stand-in of the host server: one row of a table, its values by column name.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Row {

    private final String tableName;
    final Map<String, Object> values = new LinkedHashMap<>(); // upper-case column name -> value
    final Set<String> changed = new LinkedHashSet<>();
    Map<String, Object> stored; // the values as in the database; null for a row not yet saved

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public Object get(String columnName) {
        return values.get(columnName.toUpperCase());
    }

    /** 1-based, in the table's column order. */
    public Object get(int index) {
        try {
            List<String> columns = RelationalAPI.getInstance().getColumnNames(tableName);
            return index >= 1 && index <= columns.size() ? values.get(columns.get(index - 1)) : null;
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the columns of " + tableName, e);
        }
    }

    public void set(String columnName, Object value) {
        String col = columnName.toUpperCase();
        values.put(col, value != null && value.equals(null) ? null : value); // JSON null is null
        changed.add(col);
    }

    void markStored() {
        stored = new LinkedHashMap<>(values);
        changed.clear();
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
