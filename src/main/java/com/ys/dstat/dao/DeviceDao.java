/*
 * Reads device data from the database through DBUtils and turns the rows into Device objects or
 * sets of device ids. Each static method gets its own connection, runs one prepared query and
 * closes the connection, statement and result set in finally. On any exception, a method logs the
 * error and returns an empty collection instead of throwing, so callers cannot tell a failed query
 * from an empty table. Online status is judged from gmt_last, treated as seconds: a device counts
 * as online only if it was seen less than 10 minutes ago.
 */
package com.ys.dstat.dao;

import com.ys.dstat.DeviceState;
import com.ys.dstat.domain.Device;
import com.ys.dstat.util.DBUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceDao {
    public final static Logger LOG = LoggerFactory.getLogger(DeviceDao.class);
    private final static String SQL_QUERY_CURRENT_ONLINE_DEVICE =
            "SELECT id, sn, gmt_last FROM `tbl_acs_device` WHERE gmt_last > ?";
    private final static String SQL_QUERY_DEVICES =
            "SELECT id, sn, gmt_last, state FROM `tbl_acs_device` WHERE state != 'abandon'";
    private final static String SQL_QUERY_ABNORMAL_DEVICE =
            "SELECT device_id, ys_id FROM tbl_acs_alarm_msg_reader AS reader LEFT JOIN tbl_acs_alarm_msg AS msg ON reader.alarm_id = msg.id WHERE device_id != 0 AND alarm_level=1 AND gmt_create BETWEEN ? AND ? GROUP BY alarm_id;";

    /**
     * Returns every device whose state is not 'abandon', keyed by id, with its state worked out
     * from its state column and its last-seen time.
     */
    public static Map<Long, Device> getDevice() {
        Map<Long, Device> devices = new HashMap<>();
        Connection connection = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            connection = DBUtils.getConnection();
            st = connection.prepareStatement(SQL_QUERY_DEVICES);
            rs = st.executeQuery();
            while (rs.next()) {
                Device device = new Device();
                device.setDeviceID(rs.getLong("id"));
                device.setSn(rs.getString("sn"));
                String state = rs.getString("state");
                if ("active".equals(state)) {
                    // rs.getLong yields 0 for a SQL NULL, so a missing gmt_last gives a huge
                    // difference and the device is marked OFFLINE.
                    Long gmtLast = rs.getLong("gmt_last");
                    // Integer division truncates to whole minutes; with now at 1,000,000 s, a
                    // gmt_last of 999,400 gives 600/60 = 10 and OFFLINE, while 999,460 gives
                    // 540/60 = 9 and ONLINE.
                    long diff_in_min = (System.currentTimeMillis() / 1000 - gmtLast) / 60;
                    device.setState((diff_in_min >= 10) ? DeviceState.OFFLINE : DeviceState.ONLINE);
                    device.setGmtLast(gmtLast);
                } else {
                    device.setState(DeviceState.OFFLINE);
                }

                // A repeated id would replace the earlier entry.
                devices.put(device.getDeviceID(), device);
            }
        } catch (Exception e) {
            // Resets the map so that rows read before the failure are not returned.
            devices = new HashMap<>();
            LOG.error("query device failed. ", e);
        } finally {
            LOG.debug("query device SQL: {}", SQL_QUERY_DEVICES);
            DBUtils.close(connection, st, rs);
        }
        return devices;
    }

    /**
     * Groups device ids by the ys_id of level-1 alarms created between startTime and endTime, with
     * both bounds inclusive, skipping rows where device_id is 0.
     */
    public static Map<BigDecimal, Set<Long>> getAbnormalDevice(long startTime, long endTime) {
        Map<BigDecimal, Set<Long>> abnormalDevice = new HashMap<>();
        Connection connection = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            connection = DBUtils.getConnection();
            st = connection.prepareStatement(SQL_QUERY_ABNORMAL_DEVICE);
            int idx = 1;
            st.setLong(idx++, startTime);
            st.setLong(idx, endTime);
            rs = st.executeQuery();
            while (rs.next()) {
                // The key is a BigDecimal, and BigDecimal.equals compares scale, so 1 and 1.0
                // would become separate keys.
                BigDecimal userId = rs.getBigDecimal("ys_id");
                Long deviceId = rs.getLong("device_id");
                // The set is created the first time a user appears; HashSet drops repeated device
                // ids for the same user.
                Set<Long> deviceList = abnormalDevice.get(userId);
                if (deviceList == null) {
                    deviceList = new HashSet<>();
                    abnormalDevice.put(userId, deviceList);
                }

                deviceList.add(deviceId);
            }
        } catch (Exception e) {
            abnormalDevice = new HashMap<>();
            LOG.error("query abnormal device failed. ", e);
        } finally {
            DBUtils.close(connection, st, rs);
            LOG.debug("query abnormal device SQL: {}, ARGS: {} {}", SQL_QUERY_ABNORMAL_DEVICE, startTime, endTime);
        }
        return abnormalDevice;
    }

    public static List<Device> getOnlineDevice() {
        List<Device> devices = new ArrayList<>();
        Connection connection = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        // The cutoff is 10 minutes ago in seconds, and the query's strict greater-than matches
        // getDevice, where a difference of 600 s or more means offline. This query does not filter
        // on state.
        long lastActive = System.currentTimeMillis() / 1000 - 10 * 60;
        try {
            connection = DBUtils.getConnection();
            st = connection.prepareStatement(SQL_QUERY_CURRENT_ONLINE_DEVICE);
            st.setLong(1, lastActive);
            rs = st.executeQuery();
            while (rs.next()) {
                Device device = new Device();
                device.setDeviceID(rs.getLong("id"));
                device.setSn(rs.getString("sn"));
                device.setGmtLast(rs.getLong("gmt_last"));
                devices.add(device);
            }
        } catch (Exception e) {
            devices = new ArrayList<>();
            LOG.error("query last online device failed. ", e);
        } finally {
            DBUtils.close(connection, st, rs);
            LOG.debug("query current online device SQL: {} ARGS: {}", SQL_QUERY_CURRENT_ONLINE_DEVICE, lastActive);
        }
        return devices;
    }
}
