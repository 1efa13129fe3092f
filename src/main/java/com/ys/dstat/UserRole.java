/*
 * Pairs each user role with an integer code from 1 to 4, and converts in both directions through
 * value() and valueOf(int).
 */
package com.ys.dstat;

public enum UserRole {
    Yeastar(1), Distributor(2), Reseller(3), Common(4);

    private int role;

    private UserRole(int role) {
        this.role = role;
    }

    /**
     * Overloads the enum's built-in valueOf(String); any code outside 1 to 4 returns null, so
     * callers must check the result.
     */
    public static UserRole valueOf(int role) {

        switch (role) {
            case 1:
                return Yeastar;
            case 2:
                return Distributor;
            case 3:
                return Reseller;
            case 4:
                return Common;
            default:
                return null;
        }
    }

    public int value() {
        return role;
    }
}
