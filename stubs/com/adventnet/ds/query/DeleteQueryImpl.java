// Stand-in of the host server: the delete query; with joins it deletes by primary key through a subselect.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeleteQueryImpl implements DeleteQuery {

    private final String tableName;
    private final List<Join> joins = new ArrayList<>();
    private Criteria criteria;

    public DeleteQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    /** The SQL of this delete; its parameter values are appended to params in order. */
    public String toSQL(List<Object> params) throws SQLException {
        StringBuilder sb = new StringBuilder("DELETE FROM ").append(tableName);
        if (joins.isEmpty()) {
            if (criteria != null) {
                sb.append(" WHERE ");
                criteria.toSQL(sb, params);
            }
            return sb.toString();
        }
        List<String> pk = RelationalAPI.getInstance().getPrimaryKey(tableName);
        StringBuilder keys = new StringBuilder();
        for (String col : pk) {
            keys.append(keys.length() > 0 ? ", " : "").append(tableName).append('.').append(col);
        }
        sb.append(" WHERE ").append(pk.size() > 1 ? "(" + keys + ")" : keys).append(" IN (SELECT ").append(keys)
                .append(" FROM ").append(tableName);
        for (Join join : joins) {
            sb.append(join.toSQL(params));
        }
        if (criteria != null) {
            sb.append(" WHERE ");
            criteria.toSQL(sb, params);
        }
        return sb.append(')').toString();
    }
}
