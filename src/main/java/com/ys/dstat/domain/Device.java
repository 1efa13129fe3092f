/*
 * Holds one device row: its database id, sn, a DeviceState code and its gmtLast last-seen time in
 * seconds, as DeviceDao fills it.
 */
package com.ys.dstat.domain;

public class Device {
    private Long deviceID;
    private String sn;
    /**
     * Defaults to 0, which equals DeviceState.OFFLINE, when state is never set.
     */
    private int state;
    /**
     * Stays null for devices that DeviceDao reads as not active.
     */
    private Long gmtLast;

    public Device() {
    }

    /**
     * The parameters come in the order id, sn, state, gmtLast, even though the assignments are
     * written in a different order.
     */
    public Device(Long deviceID, String sn, int state, Long gmtLast) {
        this.deviceID = deviceID;
        this.state = state;
        this.sn = sn;
        this.gmtLast = gmtLast;
    }

    public Long getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(Long deviceID) {
        this.deviceID = deviceID;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Long getGmtLast() {
        return gmtLast;
    }

    public void setGmtLast(Long gmtLast) {
        this.gmtLast = gmtLast;
    }

    @Override
    public String toString() {
        return "Device{" +
                "deviceID=" + deviceID +
                ", sn='" + sn + '\'' +
                ", state=" + state +
                ", gmtLast=" + gmtLast +
                '}';
    }
}
