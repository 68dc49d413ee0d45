// Stand-in of the host server: the select query, turned into SQL with '?' parameters.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {

    private final Table baseTable;
    private final List<Column> columns = new ArrayList<>();
    private final List<Join> joins = new ArrayList<>();
    private final List<SortColumn> sortColumns = new ArrayList<>();
    private Criteria criteria;
    private Range range;
    private boolean distinct;
    private GroupByClause groupBy;

    public SelectQueryImpl(Table baseTable) {
        this.baseTable = baseTable;
    }

    public void addSelectColumn(Column column) {
        columns.add(column);
    }

    /** A copy: columns added later are not in it. */
    public List<Column> getSelectColumns() {
        return new ArrayList<>(columns);
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public void setGroupByClause(GroupByClause groupByClause) {
        this.groupBy = groupByClause;
    }

    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    /** The SQL of this query; its parameter values are appended to params in order. */
    public String toSQL(List<Object> params) {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (distinct) {
            sb.append("DISTINCT ");
        }
        if (columns.isEmpty()) {
            sb.append('*');
        }
        for (int i = 0; i < columns.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(columns.get(i));
        }
        sb.append(" FROM ").append(baseTable.toSQL(params));
        for (Join join : joins) {
            sb.append(join.toSQL(params));
        }
        if (criteria != null) {
            sb.append(" WHERE ");
            criteria.toSQL(sb, params);
        }
        String sep = " GROUP BY ";
        for (Column c : groupBy == null ? new ArrayList<Column>() : groupBy.columns) {
            sb.append(sep).append(c.toSQL());
            sep = ", ";
        }
        sep = " ORDER BY ";
        for (SortColumn s : sortColumns) {
            sb.append(sep).append(s.column.toSQL()).append(s.ascending ? " ASC" : " DESC");
            sep = ", ";
        }
        if (range != null) {
            sb.append(" OFFSET ? ROWS");
            params.add(range.startIndex);
            if (range.numOfObjects > 0) {
                sb.append(" FETCH NEXT ? ROWS ONLY");
                params.add(range.numOfObjects);
            }
        }
        return sb.toString();
    }
}
