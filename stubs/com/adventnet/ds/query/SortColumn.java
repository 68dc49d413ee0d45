// Stand-in of the host server: an ORDER BY column of a query.
package com.adventnet.ds.query;

public class SortColumn {

    final Column column;
    final boolean ascending;

    public SortColumn(Column column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }
}
