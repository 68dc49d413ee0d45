// Stand-in of the host server: a subquery used as a table under an alias.
package com.adventnet.ds.query;

import java.util.List;

public class DerivedTable extends Table {

    private final SelectQuery subQuery;

    public DerivedTable(String alias, SelectQuery subQuery) {
        super(alias, alias);
        this.subQuery = subQuery;
    }

    @Override
    String toSQL(List<Object> params) {
        return "(" + ((SelectQueryImpl) subQuery).toSQL(params) + ") " + getTableAlias();
    }
}
