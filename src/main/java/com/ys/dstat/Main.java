package com.ys.dstat;

import com.ys.dstat.domain.Device;
import com.ys.dstat.domain.Record;
import com.ys.dstat.domain.UserDevice;
import com.ys.dstat.service.DeviceGpsService;
import com.ys.dstat.service.DeviceService;
import com.ys.dstat.service.StatisticService;
import com.ys.dstat.service.UserService;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the service: runs the device statistic every hour, at once when the last one is an hour
 * old or more.
 */
public class Main {
    private static final Logger LOG = LoggerFactory.getLogger(Main.class);

    /**
     * Statistic rows older than this many seconds are deleted.
     */
    private static final long STATISTIC_KEEP_SECONDS = 30L * 24 * 3600;
    /**
     * Number of the newest GPS records kept.
     */
    private static final int GPS_RECORD_REMAIN = 100000;

    public static void main(String[] args) {
        // Starts at once when immediatelyStart is true, otherwise after one full 60-minute period.
        long delay = StatisticService.immediatelyStart() ? 0 : 60;
        LOG.info("device statistic starts in {} minutes", delay);
        // A single thread, so a run that outlasts the hour delays the next one instead of
        // overlapping it.
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            try {
                // Seconds, the unit of every gmt column.
                statistic(System.currentTimeMillis() / 1000);
            } catch (Exception e) {
                // An exception would cancel all later runs.
                LOG.error("device statistic failed. ", e);
            }
        }, delay, 60, TimeUnit.MINUTES);
    }

    /**
     * Saves the device counts of every user, then cleans the old statistic and GPS rows.
     */
    static void statistic(long timestamp) {
        Map<Long, Device> devices = DeviceService.getDevice();
        // Alarms of the hour before this run, keyed by the user who reads them.
        Map<BigDecimal, Set<Long>> abnormal = DeviceService.getAbnormalDevice(timestamp - 3600, timestamp);

        for (UserRole role : UserRole.values()) {
            for (BigDecimal userID : UserService.getUser(role)) {
                UserDevice userDevice = new UserDevice();
                userDevice.setUserID(userID);
                userDevice.setTimestamp(timestamp);
                userDevice.addDevices(UserService.getUserDevice(userID));

                // get gives null for a user with no abnormal device; count treats null as none.
                count(userDevice.getSelf(), userDevice.getDevices(), devices, abnormal.get(userID));
                // Every level below the user goes into sub, so a device is counted again for each
                // user above its owner.
                countSubordinates(userDevice.getSub(), userID, devices, abnormal);

                StatisticService.saveUserDeviceState(userDevice, timestamp);
            }
        }
        LOG.info("device statistic saved, time: {}", timestamp);

        // Keeps 30 days: a row 31 days old is deleted, one a day old is kept.
        StatisticService.cleanHistory(timestamp - STATISTIC_KEEP_SECONDS);
        // The table is trimmed only when it holds more than GPS_RECORD_REMAIN rows.
        if (DeviceGpsService.count() > GPS_RECORD_REMAIN) {
            DeviceGpsService.cleanBeforeTime(DeviceGpsService.latestRecordRemain(GPS_RECORD_REMAIN));
        }
    }

    /**
     * Counts the devices of every level of users below userID into record.
     */
    private static void countSubordinates(Record record, BigDecimal userID, Map<Long, Device> devices,
                                          Map<BigDecimal, Set<Long>> abnormal) {
        for (BigDecimal subordinate : UserService.getSubordinatesOfUser(userID)) {
            count(record, UserService.getUserDevice(subordinate), devices, abnormal.get(subordinate));
            // Goes down one level per call and keeps no visited set, so parent links must not
            // loop.
            countSubordinates(record, subordinate, devices, abnormal);
        }
    }

    /**
     * Adds each device to the sets of its state; a device missing from devices (abandoned) is
     * skipped.
     */
    private static void count(Record record, Collection<Long> deviceIDs, Map<Long, Device> devices,
                              Set<Long> abnormal) {
        for (Long deviceID : deviceIDs) {
            Device device = devices.get(deviceID);
            // getDevice leaves abandoned devices out.
            if (device == null) {
                continue;
            }

            record.getAll().add(deviceID);
            // Every state other than ONLINE counts as offline.
            if (device.getState() == DeviceState.ONLINE) {
                record.getOnline().add(deviceID);
            } else {
                record.getOffline().add(deviceID);
            }
            // Abnormal is counted on top of online or offline, so a device can be in both.
            if (abnormal != null && abnormal.contains(deviceID)) {
                record.getAbnormal().add(deviceID);
            }
        }
    }
}
