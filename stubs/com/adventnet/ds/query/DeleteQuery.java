// Stand-in of the host server: a delete from one table, optionally through joins.
package com.adventnet.ds.query;

public interface DeleteQuery {
    void addJoin(Join join);
    void setCriteria(Criteria criteria);
}
