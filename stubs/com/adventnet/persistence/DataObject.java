// Stand-in of the host server: rows of one or more tables, with the changes to save.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.Iterator;

public interface DataObject {
    boolean isEmpty();
    Iterator<Row> getRows(String tableName);
    /** The first row of the table, or null. */
    Row getRow(String tableName);
    /** The first row of the table matching the criteria (evaluated in memory), or null. */
    Row getRow(String tableName, Criteria criteria);
    /** 1-based, in the table's column order; null when the table has no row. */
    Object getFirstValue(String tableName, int columnIndex);
    Object getFirstValue(String tableName, String columnName);
    void addRow(Row row);
    void updateRow(Row row);
    int size(String tableName);
}
