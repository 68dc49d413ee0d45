// Stand-in of the host server: the rows of an executed select query.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DataSet {

    private final Statement statement;
    private final ResultSet resultSet;

    public DataSet(Statement statement, ResultSet resultSet) {
        this.statement = statement;
        this.resultSet = resultSet;
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    /** 1-based; the column's alias, else its name (as H2 reports it: upper case). */
    public String getColumnName(int index) throws SQLException {
        return resultSet.getMetaData().getColumnLabel(index);
    }

    public Object getValue(String columnLabel) throws SQLException {
        return resultSet.getObject(columnLabel);
    }

    public Object getValue(int index) throws SQLException {
        return resultSet.getObject(index);
    }

    /** Closes the rows and their statement; the connection stays with the caller. */
    public void close() throws SQLException {
        try {
            resultSet.close();
        } finally {
            statement.close();
        }
    }
}
