package com.ys.dstat;

import com.ys.dstat.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs SQL for the tests through the service's own pool.
 */
public class TestDB {

    /**
     * Runs a statement that changes rows, or returns every row of a query as its columns' text.
     */
    public static List<List<String>> query(String sql, Object... args) throws SQLException {
        List<List<String>> rows = new ArrayList<>();
        // Uses the same pool and db.properties as the service.
        Connection connection = DBUtils.getConnection();
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            // false means an update count and no result set, so nothing is returned.
            if (!statement.execute()) {
                return rows;
            }
            resultSet = statement.getResultSet();
            while (resultSet.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    // Every value comes back as text, so numbers are compared as strings; SQL NULL
                    // gives null.
                    row.add(resultSet.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // Runs even when the statement throws, so the connection goes back to the pool.
            DBUtils.close(connection, statement, resultSet);
        }
        return rows;
    }
}
