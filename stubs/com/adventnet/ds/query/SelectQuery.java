// Stand-in of the host server: a select query built from tables, joins, columns and criteria.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {
    void addSelectColumn(Column column);
    List<Column> getSelectColumns();
    void addJoin(Join join);
    void setCriteria(Criteria criteria);
    Criteria getCriteria();
    void setRange(Range range);
    void setDistinct(boolean distinct);
    void setGroupByClause(GroupByClause groupByClause);
    void addSortColumn(SortColumn sortColumn);
}
