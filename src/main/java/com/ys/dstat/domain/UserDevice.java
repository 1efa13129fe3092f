/*
 * Links a user id to that user's device ids and to two Records, self and sub, plus an optional
 * timestamp. The devices set drops repeated ids. self has no setter and is filled through the
 * Record returned by getSelf, while sub can be filled the same way or replaced outright with
 * setSub. timestamp stays null until it is set.
 */
package com.ys.dstat.domain;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;

public class UserDevice {
    private BigDecimal userID;
    private HashSet<Long> devices = new HashSet<>();

    private Record self = new Record();
    private Record sub = new Record();

    private Long timestamp;

    public BigDecimal getUserID() {
        return userID;
    }

    public void setUserID(BigDecimal userID) {
        this.userID = userID;
    }

    public HashSet<Long> getDevices() {
        return devices;
    }

    public void addDevice(Long deviceID) {
        devices.add(deviceID);
    }

    /**
     * HashSet.addAll throws NullPointerException when given a null list.
     */
    public void addDevices(List<Long> devicesID) {
        this.devices.addAll(devicesID);
    }

    public Record getSelf() {
        return self;
    }

    public Record getSub() {
        return sub;
    }


    /**
     * Replaces the Record, so anyone still holding the old one from getSub no longer sees updates.
     */
    public void setSub(Record sub) {
        this.sub = sub;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "UserDevice{" +
                "userID=" + userID +
                ", devices=" + devices +
                ", self=" + self +
                ", sub=" + sub +
                ", timestamp=" + timestamp +
                '}';
    }
}
