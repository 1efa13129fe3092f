/*
 * Runs Main.statistic once over a four-level chain of users and checks the saved counts and the
 * history cleanup.
 */
package com.ys.dstat;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class MainTest {
    private final long now = System.currentTimeMillis() / 1000;

    /**
     * Empties every table the statistic reads or writes, so the counts come only from the rows
     * below.
     */
    @Before
    public void emptyTables() throws SQLException {
        for (String table : Arrays.asList("device", "alarm_msg", "alarm_msg_reader", "user", "group_device",
                "device_state_statistic", "device_state_statistic_detail")) {
            TestDB.query("DELETE FROM tbl_acs_" + table);
        }
    }

    /**
     * Returns one list per statistic row of the user, with its eight counts in column order.
     */
    private List<List<String>> counts(long userID) throws SQLException {
        return TestDB.query("SELECT self_abnormal, self_online, self_offline, self_all, sub_abnormal, sub_online, "
                + "sub_offline, sub_all FROM tbl_acs_device_state_statistic WHERE ys_id = ?", userID);
    }

    @Test
    public void statisticCountsEveryLevelBelowAndCleansOldRows() throws SQLException {
        // One user a role, each below the one before.
        TestDB.query("INSERT INTO tbl_acs_user (id, role_id, parent_id) VALUES (1, 1, 0), (2, 2, 1), (3, 3, 2), (4, 4, 3)");
        // Devices 11, 41 and 42 were seen a minute ago and are online. Device 21 was seen an hour
        // ago and is offline. Device 31 is abandoned, so it is skipped.
        TestDB.query("INSERT INTO tbl_acs_device (id, sn, state, gmt_last) VALUES "
                + "(11, 'a', 'active', ?), (21, 'b', 'active', ?), (31, 'c', 'abandon', ?), (41, 'd', 'active', ?), (42, 'e', 'active', ?)",
                now - 60, now - 3600, now - 60, now - 60, now - 60);
        TestDB.query("INSERT INTO tbl_acs_group_device (ys_id, device_id) VALUES (1, 11), (2, 21), (3, 31), (4, 41), (4, 42)");
        // A level-1 alarm ten minutes old, read by user 4, falls in the last-hour window and marks
        // 42 abnormal for user 4.
        TestDB.query("INSERT INTO tbl_acs_alarm_msg (id, device_id, alarm_level, gmt_create) VALUES (1, 42, 1, ?)", now - 600);
        TestDB.query("INSERT INTO tbl_acs_alarm_msg_reader (alarm_id, ys_id) VALUES (1, 4)");
        // A 31-day-old row and a 1-day-old row. Only the first is older than the 30-day keep.
        TestDB.query("INSERT INTO tbl_acs_device_state_statistic (ys_id, gmt_create) VALUES (99, ?), (99, ?)",
                now - 31 * 24 * 3600, now - 24 * 3600);

        Main.statistic(now);

        // For user 1, self is device 11 online. Sub takes 21 as offline, 31 not at all, 41 and 42
        // as online, and 42 as abnormal, which gives 1, 2, 1 and 3.
        assertEquals(Collections.singletonList(Arrays.asList("0", "1", "0", "1", "1", "2", "1", "3")), counts(1));
        // User 4 has nothing below it, so its sub counts are all zero.
        assertEquals(Collections.singletonList(Arrays.asList("1", "2", "0", "2", "0", "0", "0", "0")), counts(4));
        assertEquals(Collections.singletonList(Collections.singletonList("" + (now - 24 * 3600))),
                TestDB.query("SELECT gmt_create FROM tbl_acs_device_state_statistic WHERE ys_id = 99"));
    }
}
