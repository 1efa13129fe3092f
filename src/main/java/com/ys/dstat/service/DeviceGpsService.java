/*
 * Wraps three JDBC operations on the device GPS table: counting rows, finding the time of the row
 * at a given offset from the newest, and deleting rows at or before a time. Every method opens its
 * own connection from DBUtils, runs one statement and closes everything in finally, so no state is
 * shared between calls. latestRecordRemain and cleanBeforeTime work as a pair: the first finds a
 * cutoff time, and the second deletes up to and including it.
 */
package com.ys.dstat.service;

import com.ys.dstat.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceGpsService {
    private static Logger LOG = LoggerFactory.getLogger(DeviceGpsService.class);

    private static final String QUERY_GPS_INFO_COUNT = "SELECT COUNT(*) FROM tbl_acs_device_gps";
    private static final String QUERY_GPS_LATEST_RECORD_TIME = "SELECT time FROM tbl_acs_device_gps ORDER BY time DESC LIMIT ?,1";
    private static final String SQL_CLEAN_BEFORE_TIME = "DELETE FROM tbl_acs_device_gps WHERE time <= ?";

    /**
     * Returns 0 both for an empty table and when the query throws, so callers cannot tell the two
     * apart.
     */
    public static Integer count() {
        int count = 0;
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet resultSet = null;
        try {
            connection = DBUtils.getConnection();
            pStmt = connection.prepareStatement(QUERY_GPS_INFO_COUNT);
            resultSet = pStmt.executeQuery();
            if (resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.close(connection, pStmt, resultSet);

            // Runs in finally, so the SQL text is logged whether or not the query succeeded.
            LOG.info("query Device GPS count: {}", QUERY_GPS_INFO_COUNT);
        }
        return count;
    }

    /**
     * With rows ordered newest first, LIMIT remain,1 skips remain rows and returns the next one's
     * time. For example, with times 50,40,30,20,10 and remain 3, it returns 20. Passing 20 to
     * cleanBeforeTime then deletes 20 and 10 and keeps the three newest, if times are distinct.
     */
    public static long latestRecordRemain(int remain) {
        // Stays Long.MIN_VALUE when there are no more than remain rows or the query fails.
        long lastRecordTime = Long.MIN_VALUE;
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet resultSet = null;
        try {
            connection = DBUtils.getConnection();
            pStmt = connection.prepareStatement(QUERY_GPS_LATEST_RECORD_TIME);
            pStmt.setInt(1, remain);
            resultSet = pStmt.executeQuery();
            if (resultSet.next()) {
                lastRecordTime = resultSet.getLong(1);
            }
        } catch (Exception e) {
            LOG.error("query device gps latest remain record failed");
        } finally {
            DBUtils.close(connection, pStmt, resultSet);

            LOG.info("query device gps latest remain record: {} args: {}", QUERY_GPS_LATEST_RECORD_TIME, remain);
        }

        return lastRecordTime;
    }

    public static void cleanBeforeTime(long timestamp) {
        Connection connection = null;
        PreparedStatement pStmt = null;

        try {
            connection = DBUtils.getConnection();
            pStmt = connection.prepareStatement(SQL_CLEAN_BEFORE_TIME);
            pStmt.setLong(1, timestamp);
            pStmt.executeUpdate();
        } catch (Exception e) {
            LOG.error("clean device gps record before failed");
        } finally {
            DBUtils.close(connection, pStmt, null);

            LOG.info("clean device gps record before: {}, args:{}", SQL_CLEAN_BEFORE_TIME, timestamp);
        }
    }
}
