// Stand-in of the host server: the DataObject, its rows per table and its added and updated rows.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WritableDataObject implements DataObject {

    private final Map<String, List<Row>> tables = new LinkedHashMap<>(); // upper-case table name -> rows
    final List<Row> added = new ArrayList<>();
    final List<Row> updated = new ArrayList<>();

    private List<Row> rows(String tableName) {
        return tables.computeIfAbsent(tableName.toUpperCase(), k -> new ArrayList<>());
    }

    /** A row read from the database. */
    void load(Row row) {
        row.markStored();
        rows(row.getTableName()).add(row);
    }

    /** After a save: every row is as stored, nothing is pending. */
    void saved() {
        for (List<Row> list : tables.values()) {
            for (Row row : list) {
                row.markStored();
            }
        }
        added.clear();
        updated.clear();
    }

    public boolean isEmpty() {
        for (List<Row> list : tables.values()) {
            if (!list.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public Iterator<Row> getRows(String tableName) {
        return new ArrayList<>(rows(tableName)).iterator();
    }

    public Row getRow(String tableName) {
        return getRow(tableName, null);
    }

    public Row getRow(String tableName, Criteria criteria) {
        for (Row row : rows(tableName)) {
            if (criteria == null || criteria.matches(row)) {
                return row;
            }
        }
        return null;
    }

    public Object getFirstValue(String tableName, int columnIndex) {
        Row row = getRow(tableName);
        return row == null ? null : row.get(columnIndex);
    }

    public Object getFirstValue(String tableName, String columnName) {
        Row row = getRow(tableName);
        return row == null ? null : row.get(columnName);
    }

    public void addRow(Row row) {
        rows(row.getTableName()).add(row);
        added.add(row);
    }

    /** Marks the row (one of this object) to be updated by primary key. */
    public void updateRow(Row row) {
        if (!contains(added, row) && !contains(updated, row)) {
            updated.add(row);
        }
    }

    public int size(String tableName) {
        return rows(tableName).size();
    }

    private static boolean contains(List<Row> list, Row row) {
        for (Row r : list) {
            if (r == row) {
                return true;
            }
        }
        return false;
    }
}
