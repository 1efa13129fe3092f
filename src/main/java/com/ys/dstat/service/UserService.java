/*
 * Runs the user lookups the statistics need: user ids with a given role, device ids linked to a
 * user in the group-device table, and ids of users whose parent_id is a given user. Each method
 * opens and closes its own connection through DBUtils. Each returns a new list, which is empty
 * both when no rows match and when the query fails. Together they let a caller walk from role
 * users to their own devices and their subordinates.
 */
package com.ys.dstat.service;

import com.ys.dstat.UserRole;
import com.ys.dstat.util.DBUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserService {
    private static final Logger LOG = LoggerFactory.getLogger(UserService.class);

    private static final String QUERY_ROLE_USER = "SELECT id FROM `tbl_acs_user` WHERE role_id = ?";
    private static final String QUERY_USER_DEVICES = "SELECT device_id FROM `tbl_acs_group_device` WHERE ys_id = ?";
    private static final String QUERY_USER_SUBORDINATES = "SELECT id FROM `tbl_acs_user` WHERE parent_id = ?";

    /**
     * role.value() is the numeric role_id matched against the user table. Ids are read as
     * BigDecimal to match the column type used for user ids elsewhere.
     */
    public static List<BigDecimal> getUser(UserRole role) {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        List<BigDecimal> users;
        try {
            connection = DBUtils.getConnection();
            preparedStatement = connection.prepareStatement(QUERY_ROLE_USER);
            preparedStatement.setInt(1, role.value());
            resultSet = preparedStatement.executeQuery();

            // The list is created only after the query runs. The catch block creates its own empty
            // list, so users is always assigned before the return.
            users = new ArrayList<>();
            while (resultSet.next()) {
                BigDecimal id = resultSet.getBigDecimal("id");
                users.add(id);
            }

        } catch (Exception e) {
            users = new ArrayList<>();
            LOG.error("query Role users failed. ", e);
        } finally {
            DBUtils.close(connection, preparedStatement, resultSet);

            LOG.debug("query Role Users SQL: {}, ARGS: {}", QUERY_ROLE_USER, role.value());
        }

        return users;
    }

    /**
     * Reads device ids as long from rows whose ys_id equals the given user id. The same device
     * appears once per matching row, so duplicates in the table are kept.
     */
    public static List<Long> getUserDevice(BigDecimal userId) {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        List<Long> devices;

        try {
            connection = DBUtils.getConnection();
            preparedStatement = connection.prepareStatement(QUERY_USER_DEVICES);
            preparedStatement.setBigDecimal(1, userId);
            resultSet = preparedStatement.executeQuery();
            devices = new ArrayList<>();
            while (resultSet.next()) {
                long id = resultSet.getLong("device_id");
                devices.add(id);
            }
        } catch (Exception e) {
            devices = new ArrayList<>();
            LOG.error("query user's devices failed. {}", e);
        } finally {
            // Logged before the resources are closed, unlike the other two lookups. The order has
            // no effect on the result.
            LOG.debug("query user's device SQL: {} ARGS: {}", QUERY_USER_DEVICES, userId);

            DBUtils.close(connection, preparedStatement, resultSet);
        }

        return devices;
    }

    /**
     * Returns only the direct children of userID, one level down. Deeper levels need repeated
     * calls with each returned id.
     */
    public static List<BigDecimal> getSubordinatesOfUser(BigDecimal userID) {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        List<BigDecimal> subordinates;
        try {
            connection = DBUtils.getConnection();
            preparedStatement = connection.prepareStatement(QUERY_USER_SUBORDINATES);
            preparedStatement.setBigDecimal(1, userID);
            resultSet = preparedStatement.executeQuery();
            subordinates = new ArrayList<>();
            while (resultSet.next()) {
                BigDecimal subordinate = resultSet.getBigDecimal("id");
                subordinates.add(subordinate);
            }
        } catch (Exception e) {
            subordinates = new ArrayList<>();
            LOG.error("query user's subordinates failed. ", e);
        } finally {
            DBUtils.close(connection, preparedStatement, resultSet);

            LOG.debug("query user's subordinates SQL: {}, ARGS: {}", QUERY_USER_SUBORDINATES, userID);
        }

        return subordinates;
    }
}
