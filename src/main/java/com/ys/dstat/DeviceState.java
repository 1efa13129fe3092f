/*
 * Integer state codes stored in Device.state; DeviceDao assigns OFFLINE and ONLINE.
 */
package com.ys.dstat;

public class DeviceState {
    public static final int OFFLINE = 0;
    public static final int ONLINE = 1;
    public static final int ABNORMAL = 2;
}
