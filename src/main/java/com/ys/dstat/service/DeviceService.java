/*
 * Passes device lookups straight through to DeviceDao and keeps a process-wide snapshot of the
 * online device list from a previous round.
 */
package com.ys.dstat.service;

import com.ys.dstat.dao.DeviceDao;
import com.ys.dstat.domain.Device;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceService {
    private final static Logger LOG = LoggerFactory.getLogger(DeviceService.class);

    /**
     * Static, so it is shared across all callers; it is replaced only through
     * setCurrentOnlineDevice.
     */
    private static List<Device> lastOnlineDevice = new ArrayList<>();

    public static Map<Long, Device> getDevice() {
        return DeviceDao.getDevice();
    }

    public static Map<BigDecimal, Set<Long>> getAbnormalDevice(long startPoint, long endPoint) {
        return DeviceDao.getAbnormalDevice(startPoint, endPoint);
    }

    public static List<Device> getOnlineDevice() {
        return DeviceDao.getOnlineDevice();
    }

    /**
     * Returns the live list itself, so a later setCurrentOnlineDevice call changes what an earlier
     * caller holds.
     */
    public static List<Device> getLastOnlineDevice() {
        return lastOnlineDevice;
    }

    public static void setCurrentOnlineDevice(List<Device> currentOnlineDevices) {
        // Clears first, so a null or empty argument leaves the snapshot empty rather than keeping
        // the old devices.
        lastOnlineDevice.clear();

        if (currentOnlineDevices == null || currentOnlineDevices.size() == 0) {
            return;
        }

        lastOnlineDevice.addAll(currentOnlineDevices);
    }
}
