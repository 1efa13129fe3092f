/*
 * Saves hand-filled device sets for one user and checks that both statistic tables receive them,
 * that the last analysis time is updated, and that old rows are deleted.
 */
package com.ys.dstat.service;

import com.ys.dstat.TestDB;
import com.ys.dstat.domain.UserDevice;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StatisticServiceTest {

    /**
     * Both tables are emptied, because every save writes one row to each.
     */
    @Before
    public void emptyTables() throws SQLException {
        TestDB.query("DELETE FROM tbl_acs_device_state_statistic");
        TestDB.query("DELETE FROM tbl_acs_device_state_statistic_detail");
    }

    /**
     * The sets are filled directly, so all must agree with online and offline. The sub sets hold
     * device 4 as offline and abnormal.
     */
    private UserDevice userDevice() {
        UserDevice userDevice = new UserDevice();
        userDevice.setUserID(new BigDecimal(5));
        userDevice.getSelf().getOnline().addAll(Arrays.asList(1L, 2L));
        userDevice.getSelf().getOffline().add(3L);
        userDevice.getSelf().getAll().addAll(Arrays.asList(1L, 2L, 3L));
        userDevice.getSub().getAbnormal().add(4L);
        userDevice.getSub().getOffline().add(4L);
        userDevice.getSub().getAll().add(4L);
        return userDevice;
    }

    @Test
    public void saveUserDeviceStateWritesCountAndDetailAndStopsAnImmediateStart() throws SQLException {
        // Before any save in this test, an immediate start is expected.
        assertTrue(StatisticService.immediatelyStart());

        long now = System.currentTimeMillis() / 1000;
        StatisticService.saveUserDeviceState(userDevice(), now);

        String columns = "ys_id, self_abnormal, self_online, self_offline, self_all, sub_abnormal, sub_online, sub_offline, sub_all, gmt_create";
        // The count table stores the size of each set. gmt_create is the timestamp argument,
        // because the UserDevice has no timestamp set.
        assertEquals(Collections.singletonList(Arrays.asList("5", "0", "2", "1", "3", "1", "0", "1", "1", "" + now)),
                TestDB.query("SELECT " + columns + " FROM tbl_acs_device_state_statistic"));
        // The detail table stores each set as text in its list form, for example [1, 2].
        assertEquals(Collections.singletonList(Arrays.asList("5", "[]", "[1, 2]", "[3]", "[1, 2, 3]", "[4]", "[]", "[4]", "[4]", "" + now)),
                TestDB.query("SELECT " + columns + " FROM tbl_acs_device_state_statistic_detail"));
        assertEquals(Long.valueOf(now), StatisticService.getLastAnalysisTime());
        // A save made just now sets the last analysis time, so the next start waits.
        assertFalse(StatisticService.immediatelyStart());
    }

    @Test
    public void cleanHistoryDeletesRowsAtOrBeforeTheTime() throws SQLException {
        for (long time = 1000; time <= 3000; time += 1000) {
            StatisticService.saveUserDeviceState(userDevice(), time);
        }

        // Deletes the rows at 1000 and 2000 from both tables. Only 3000, which lies after the
        // given time, remains.
        StatisticService.cleanHistory(2000L);

        assertEquals(Collections.singletonList(Collections.singletonList("3000")),
                TestDB.query("SELECT gmt_create FROM tbl_acs_device_state_statistic"));
        assertEquals(Collections.singletonList(Collections.singletonList("3000")),
                TestDB.query("SELECT gmt_create FROM tbl_acs_device_state_statistic_detail"));
    }
}
