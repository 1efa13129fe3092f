/*
 * Builds one connection pool lazily for the whole process and releases JDBC resources. Callers
 * take a connection from getConnection and pass it, with its statement and result set, to close
 * when they are done.
 */
package com.ys.dstat.util;

import com.alibaba.druid.pool.DruidDataSourceFactory;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import javax.sql.DataSource;

/**
 * Hands out connections from one Druid pool, built on first use from db.properties.
 */
public class DBUtils {
    private static DataSource dataSource;

    /**
     * Synchronized, so concurrent first calls build only one pool. If building fails, dataSource
     * stays null and the next call tries again.
     */
    public static synchronized Connection getConnection() throws SQLException {
        if (dataSource == null) {
            Properties properties = new Properties();
            try (InputStream in = DBUtils.class.getClassLoader().getResourceAsStream("db.properties")) {
                properties.load(in);
                dataSource = DruidDataSourceFactory.createDataSource(properties);
            } catch (Exception e) {
                // If db.properties is missing, load receives null and throws, and that also ends
                // up here.
                throw new SQLException("create data source failed", e);
            }
        }
        return dataSource.getConnection();
    }

    /**
     * Closes whichever are not null, result set first; failures are ignored.
     */
    public static void close(Connection connection, Statement statement, ResultSet resultSet) {
        // Each resource is closed in its own try, so a failure on one still lets the others close.
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException e) {
        }
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
        }
    }
}
