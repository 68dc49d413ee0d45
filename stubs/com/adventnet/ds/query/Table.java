// Stand-in of the host server: a table of a query, by name and alias.
package com.adventnet.ds.query;

import java.util.List;

public class Table {

    private final String tableName;
    private final String tableAlias;

    public Table(String name) {
        this(name, name);
    }

    public Table(String name, String alias) {
        this.tableName = name;
        this.tableAlias = alias == null ? name : alias;
    }

    public static Table getTable(String name) {
        return new Table(name);
    }

    public String getTableAlias() {
        return tableAlias;
    }

    String toSQL(List<Object> params) {
        return tableName.equals(tableAlias) ? tableName : tableName + " " + tableAlias;
    }
}
