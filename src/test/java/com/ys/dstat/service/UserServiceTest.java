/*
 * Checks UserService on a small user tree: lookup by role, devices of a user, and direct
 * subordinates.
 */
package com.ys.dstat.service;

import com.ys.dstat.TestDB;
import com.ys.dstat.UserRole;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class UserServiceTest {

    @Before
    public void fillTables() throws SQLException {
        TestDB.query("DELETE FROM tbl_acs_user");
        TestDB.query("DELETE FROM tbl_acs_group_device");
        // 1 is above 2 and 3, and 2 is above 4.
        TestDB.query("INSERT INTO tbl_acs_user (id, role_id, parent_id) VALUES (1, 1, 0), (2, 2, 1), (3, 2, 1), (4, 3, 2)");
        TestDB.query("INSERT INTO tbl_acs_group_device (ys_id, device_id) VALUES (2, 10), (2, 11), (3, 12)");
    }

    @Test
    public void getUserGivesOnlyThatRole() {
        // The results are compared as sets, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(new BigDecimal(2), new BigDecimal(3))),
                new HashSet<>(UserService.getUser(UserRole.Distributor)));
    }

    @Test
    public void getUserDeviceGivesThatUsersDevices() {
        assertEquals(new HashSet<>(Arrays.asList(10L, 11L)), new HashSet<>(UserService.getUserDevice(new BigDecimal(2))));
    }

    @Test
    public void getSubordinatesOfUserGivesDirectChildrenOnly() {
        // User 4, two levels down, is not returned. Main reaches deeper levels by calling this
        // again for each child.
        assertEquals(new HashSet<>(Arrays.asList(new BigDecimal(2), new BigDecimal(3))),
                new HashSet<>(UserService.getSubordinatesOfUser(new BigDecimal(1))));
    }
}
