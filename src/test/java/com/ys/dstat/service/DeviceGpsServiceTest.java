/*
 * Fills the GPS table with times 1 to 5 and checks the cut-off time that keeps only the newest
 * records.
 */
package com.ys.dstat.service;

import com.ys.dstat.TestDB;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class DeviceGpsServiceTest {

    @Before
    public void fillTable() throws SQLException {
        TestDB.query("DELETE FROM tbl_acs_device_gps");
        TestDB.query("INSERT INTO tbl_acs_device_gps (time) VALUES (1), (2), (3), (4), (5)");
    }

    @Test
    public void cleanBeforeLatestRecordRemainKeepsTheNewest() throws SQLException {
        // With 2 kept, the cut-off removes times 1 to 3.
        DeviceGpsService.cleanBeforeTime(DeviceGpsService.latestRecordRemain(2));

        assertEquals(Arrays.asList(Collections.singletonList("4"), Collections.singletonList("5")),
                TestDB.query("SELECT time FROM tbl_acs_device_gps ORDER BY time"));
    }

    @Test
    public void latestRecordRemainPastTheCountDeletesNothing() {
        // Keeping as many records as exist gives Long.MIN_VALUE, so cleanBeforeTime deletes no
        // row.
        long time = DeviceGpsService.latestRecordRemain(5);
        assertEquals(Long.MIN_VALUE, time);

        DeviceGpsService.cleanBeforeTime(time);
        assertEquals(Integer.valueOf(5), DeviceGpsService.count());
    }
}
