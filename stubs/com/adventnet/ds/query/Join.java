// Stand-in of the host server: an inner or left join between two tables of a query.
package com.adventnet.ds.query;

import java.util.List;

public class Join {

    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;

    private final Table baseTable;
    private final Table refTable;
    private final String[] baseCols;
    private final String[] refCols;
    private final int type;

    public Join(String baseTable, String refTable, String[] baseCols, String[] refCols, int type) {
        this(Table.getTable(baseTable), Table.getTable(refTable), baseCols, refCols, type);
    }

    public Join(Table baseTable, Table refTable, String[] baseCols, String[] refCols, int type) {
        if (baseCols.length != refCols.length || baseCols.length == 0) {
            throw new IllegalArgumentException("Join needs as many base columns as referenced columns");
        }
        if (type != LEFT_JOIN && type != INNER_JOIN) {
            throw new IllegalArgumentException("Unknown join type " + type);
        }
        this.baseTable = baseTable;
        this.refTable = refTable;
        this.baseCols = baseCols.clone();
        this.refCols = refCols.clone();
        this.type = type;
    }

    String toSQL(List<Object> params) {
        StringBuilder sb = new StringBuilder(type == LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ");
        sb.append(refTable.toSQL(params)).append(" ON ");
        for (int i = 0; i < baseCols.length; i++) {
            sb.append(i > 0 ? " AND " : "").append(baseTable.getTableAlias()).append('.').append(baseCols[i])
                    .append(" = ").append(refTable.getTableAlias()).append('.').append(refCols[i]);
        }
        return sb.toString();
    }
}
