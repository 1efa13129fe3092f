/*
 * Reads and writes the per-user device state statistics tables: a count table and a detail table
 * that share the same columns. getLastAnalysisTime finds the newest statistic time, and
 * immediatelyStart uses it to decide whether an hour has passed. saveUserDeviceState writes one
 * count row and one detail row for a user in a single transaction. cleanHistory deletes rows at or
 * before a time from both tables, also in one transaction.
 */
package com.ys.dstat.service;

import com.ys.dstat.domain.UserDevice;
import com.ys.dstat.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticService {
    private static final Logger LOG = LoggerFactory.getLogger(StatisticService.class);

    /**
     * Takes the row with the highest id, not the largest gmt_create, as the newest one.
     */
    private static final String QUERY_NEWEST_STATISTIC_TIME = "SELECT gmt_create FROM `tbl_acs_device_state_statistic` ORDER BY id DESC LIMIT 1";
    private static final String SAVE_DEVICE_STATE_COUNT = "INSERT INTO `tbl_acs_device_state_statistic` (ys_id, self_abnormal, self_online, self_offline, self_all, sub_abnormal, sub_online, sub_offline, sub_all, gmt_create) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String SAVE_DEVICE_STATE_DETAIL = "INSERT INTO `tbl_acs_device_state_statistic_detail` (ys_id, self_abnormal, self_online, self_offline, self_all, sub_abnormal, sub_online, sub_offline, sub_all, gmt_create) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String CLEAN_DEVICE_STATE_COUNT = "DELETE FROM `tbl_acs_device_state_statistic` WHERE gmt_create <= ?";
    private static final String CLEAN_DEVICE_STATE_DETAIL = "DELETE FROM `tbl_acs_device_state_statistic_detail` WHERE gmt_create <= ?";

    /**
     * Returns 0 when the table is empty or the query fails, which makes immediatelyStart report
     * that statistics are due.
     */
    public static Long getLastAnalysisTime() {
        Long timestamp = 0L;
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {
            connection = DBUtils.getConnection();
            preparedStatement = connection.prepareStatement(QUERY_NEWEST_STATISTIC_TIME);
            resultSet = preparedStatement.executeQuery();
            // LIMIT 1 means this loop reads at most one row.
            while (resultSet.next()) {
                timestamp = resultSet.getLong("gmt_create");
            }
        } catch (Exception e) {
            timestamp = 0L;
            LOG.error("query last statistic time failed. ", e);
        } finally {
            DBUtils.close(connection, preparedStatement, resultSet);

            LOG.debug("query last statistic time SQL: {}", QUERY_NEWEST_STATISTIC_TIME);
        }

        return timestamp;
    }

    /**
     * Auto-commit is turned off, so both inserts become visible only at the commit after the
     * second executeUpdate. Both rows get the same ys_id and the same gmt_create, which is why
     * cleanHistory can delete them together by time. A null timestamp fails when it is unboxed by
     * setLong; the exception is caught and logged.
     */
    public static void saveUserDeviceState(UserDevice userDevice, Long timestamp) {
        Connection connection = null;
        PreparedStatement countPStmt = null;
        PreparedStatement detailPStmt = null;
        try {
            connection = DBUtils.getConnection();
            connection.setAutoCommit(false);

            countPStmt = connection.prepareStatement(SAVE_DEVICE_STATE_COUNT);
            countPStmt.setBigDecimal(1, userDevice.getUserID());

            // The count row stores numeric totals for the user's own devices in columns 2-5 and
            // for subordinates' devices in columns 6-9.
            countPStmt.setLong(2, userDevice.getSelf().getAbnormalCount());
            countPStmt.setLong(3, userDevice.getSelf().getOnlineCount());
            countPStmt.setLong(4, userDevice.getSelf().getOfflineCount());
            countPStmt.setLong(5, userDevice.getSelf().getAllCount());

            countPStmt.setLong(6, userDevice.getSub().getAbnormalCount());
            countPStmt.setLong(7, userDevice.getSub().getOnlineCount());
            countPStmt.setLong(8, userDevice.getSub().getOfflineCount());
            countPStmt.setLong(9, userDevice.getSub().getAllCount());

            countPStmt.setLong(10, timestamp);
            countPStmt.executeUpdate();

            detailPStmt = connection.prepareStatement(SAVE_DEVICE_STATE_DETAIL);
            detailPStmt.setBigDecimal(1, userDevice.getUserID());

            // The detail row stores the toString text of each group, encoded with the platform
            // default charset, in the same column positions as the count row.
            detailPStmt.setBytes(2, userDevice.getSelf().getAbnormal().toString().getBytes());
            detailPStmt.setBytes(3, userDevice.getSelf().getOnline().toString().getBytes());
            detailPStmt.setBytes(4, userDevice.getSelf().getOffline().toString().getBytes());
            detailPStmt.setBytes(5, userDevice.getSelf().getAll().toString().getBytes());

            detailPStmt.setBytes(6, userDevice.getSub().getAbnormal().toString().getBytes());
            detailPStmt.setBytes(7, userDevice.getSub().getOnline().toString().getBytes());
            detailPStmt.setBytes(8, userDevice.getSub().getOffline().toString().getBytes());
            detailPStmt.setBytes(9, userDevice.getSub().getAll().toString().getBytes());

            detailPStmt.setLong(10, timestamp);
            detailPStmt.executeUpdate();

            connection.commit();
        } catch (Exception e) {
            LOG.error("save user device state failed. ", e);
        } finally {
            // Closed separately because DBUtils.close takes a single statement, and it is already
            // given countPStmt and the connection.
            if (detailPStmt != null) {
                try {
                    detailPStmt.close();
                } catch (SQLException e) {
                }
            }

            DBUtils.close(connection, countPStmt, null);
        }
    }

    /**
     * Both deletes use the same cutoff inside one transaction, so the count and detail tables are
     * trimmed to the same time boundary.
     */
    public static void cleanHistory(Long timestamp) {
        Connection connection = null;
        PreparedStatement cleanCountStatement = null;
        PreparedStatement cleanDetailStatement = null;

        try {
            connection = DBUtils.getConnection();
            connection.setAutoCommit(false);

            cleanCountStatement = connection.prepareStatement(CLEAN_DEVICE_STATE_COUNT);
            cleanCountStatement.setLong(1, timestamp);
            cleanCountStatement.executeUpdate();

            cleanDetailStatement = connection.prepareStatement(CLEAN_DEVICE_STATE_DETAIL);
            cleanDetailStatement.setLong(1, timestamp);
            cleanDetailStatement.executeUpdate();

            connection.commit();

            LOG.info("clean device statistic history finished");
        } catch (Exception e) {
            LOG.error("clean device statistic history failed. ", e);
        } finally {
            // Each statement goes through DBUtils.close together with the same connection.
            DBUtils.close(connection, cleanDetailStatement, null);
            DBUtils.close(connection, cleanCountStatement, null);
        }
    }

    /**
     * gmt_create is compared against the current time in seconds, so it must be stored in epoch
     * seconds. The division into minutes is an integer division. A gap of 3599 seconds gives 59,
     * which is false, and a gap of 3600 gives 60, which is true. When the last time is 0, the gap
     * is the whole current epoch value, so the method returns true.
     */
    public static boolean immediatelyStart() {
        long lastAnalysisTime = getLastAnalysisTime();

        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis() / 1000;

        boolean needStatistic = (currentTime - lastAnalysisTime) / 60 >= 60;

        LOG.info("last statistic time: {}", lastAnalysisTime);

        return needStatistic;
    }
}
