/*
 * Checks how DeviceService reads device state from the device table, how it picks abnormal devices
 * from alarms, and how it keeps the last online list.
 */
package com.ys.dstat.service;

import com.ys.dstat.DeviceState;
import com.ys.dstat.TestDB;
import com.ys.dstat.domain.Device;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class DeviceServiceTest {
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void emptyTables() throws SQLException {
        TestDB.query("DELETE FROM tbl_acs_device");
        TestDB.query("DELETE FROM tbl_acs_alarm_msg");
        TestDB.query("DELETE FROM tbl_acs_alarm_msg_reader");
    }

    /**
     * The serial number is made from the id only to fill the column.
     */
    private void device(long id, String state, long gmtLast) throws SQLException {
        TestDB.query("INSERT INTO tbl_acs_device (id, sn, state, gmt_last) VALUES (?, ?, ?, ?)", id, "sn" + id, state, gmtLast);
    }

    @Test
    public void getDeviceGivesStateByLastContactAndLeavesAbandonedOut() throws SQLException {
        // The online cut lies between 5 and 11 minutes since the last contact.
        device(1, "active", now - 5 * 60);
        device(2, "active", now - 11 * 60);
        // An inactive device is offline even with a fresh contact, and its gmtLast is not kept.
        device(3, "inactive", now);
        device(4, "abandon", now);

        Map<Long, Device> devices = DeviceService.getDevice();
        assertEquals(DeviceState.ONLINE, devices.get(1L).getState());
        assertEquals(DeviceState.OFFLINE, devices.get(2L).getState());
        assertEquals(DeviceState.OFFLINE, devices.get(3L).getState());
        assertNull(devices.get(3L).getGmtLast());
        // Abandoned devices are left out of the map altogether.
        assertFalse(devices.containsKey(4L));
    }

    @Test
    public void getOnlineDeviceGivesOnlyTheLastTenMinutes() throws SQLException {
        device(1, "active", now - 5 * 60);
        device(2, "active", now - 11 * 60);

        List<Device> online = DeviceService.getOnlineDevice();
        assertEquals(1, online.size());
        assertEquals(Long.valueOf(1), online.get(0).getDeviceID());
    }

    @Test
    public void getAbnormalDeviceGroupsLevelOneAlarmsInRangeByReader() throws SQLException {
        // Only alarm 1 counts. Alarm 2 has level 2, and alarm 3, at 7200 seconds old, falls before
        // the one-hour window.
        TestDB.query("INSERT INTO tbl_acs_alarm_msg (id, device_id, alarm_level, gmt_create) VALUES "
                + "(1, 10, 1, ?), (2, 11, 2, ?), (3, 12, 1, ?)", now - 100, now - 100, now - 7200);
        TestDB.query("INSERT INTO tbl_acs_alarm_msg_reader (alarm_id, ys_id) VALUES (1, 7), (2, 7), (3, 7)");

        Map<BigDecimal, Set<Long>> abnormal = DeviceService.getAbnormalDevice(now - 3600, now);
        // The key is the reader's id, not the device's. BigDecimal equality also checks scale, so
        // the map must hold 7 with scale 0.
        assertEquals(Collections.singletonMap(new BigDecimal(7), Collections.singleton(10L)), abnormal);
    }

    @Test
    public void setCurrentOnlineDeviceWithNullEmptiesTheLastOnline() {
        // After one device is set, the last online list holds that one device.
        DeviceService.setCurrentOnlineDevice(Collections.singletonList(new Device(1L, "sn1", DeviceState.ONLINE, now)));
        assertEquals(1, DeviceService.getLastOnlineDevice().size());

        // Null is accepted and leaves the last online list empty rather than failing.
        DeviceService.setCurrentOnlineDevice(null);
        assertTrue(DeviceService.getLastOnlineDevice().isEmpty());
    }
}
