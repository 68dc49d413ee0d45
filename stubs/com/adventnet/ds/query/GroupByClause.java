// Stand-in of the host server: the GROUP BY columns of a query.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class GroupByClause {

    final List<Column> columns;

    public GroupByClause(List<Column> columns) {
        this.columns = new ArrayList<>(columns);
    }
}
