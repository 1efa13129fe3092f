/*
 * Checks that every UserRole turns into its code and back. The codes 0 and 5 give null from
 * valueOf.
 */
package com.ys.dstat;

import com.alibaba.druid.VERSION;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CodesTest {

    @Test
    public void userRoleValueMapsBackAndOutsideGivesNull() {
        for (UserRole role : UserRole.values()) {
            assertEquals(role, UserRole.valueOf(role.value()));
        }
        assertNull(UserRole.valueOf(0));
        assertNull(UserRole.valueOf(5));
    }

    @Test
    public void versionNumberJoinsItsParts() {
        assertEquals("1.0.25", VERSION.getVersionNumber());
    }
}
