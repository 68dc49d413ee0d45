// Stand-in of the host server: a column of a query (optionally COUNT of it, optionally aliased).
package com.adventnet.ds.query;

public class Column {

    private final String tableAlias;
    private final String columnName;
    private String columnAlias;
    private String function;

    public Column(String tableAlias, String columnName) {
        this(tableAlias, columnName, null);
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.columnAlias = columnAlias;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
        return new Column(tableAlias, columnName, columnAlias);
    }

    /** A new column: COUNT of this one. */
    public Column count() {
        Column c = new Column(tableAlias, columnName);
        c.function = "COUNT";
        return c;
    }

    /** The aggregate applied to the column ("COUNT"), or null for a plain column. */
    public String getFunction() {
        return function;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    String toSQL() {
        String expr = tableAlias == null ? columnName : tableAlias + "." + columnName;
        if (function == null) {
            return expr;
        }
        return function + "(" + expr + ")";
    }

    @Override
    public String toString() {
        return columnAlias == null ? toSQL() : toSQL() + " AS " + columnAlias;
    }
}
