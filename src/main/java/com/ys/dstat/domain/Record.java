/*
 * Sorts device ids into four sets (abnormal, online, offline and all), and each count is simply
 * the size of its set. The getters return the sets themselves, so callers fill a Record by adding
 * to what is returned. Nothing here keeps the sets disjoint or keeps all equal to their union.
 */
package com.ys.dstat.domain;

import java.util.HashSet;

public class Record {
    private HashSet<Long> abnormal = new HashSet<>();    //异常的
    private HashSet<Long> online = new HashSet<>();        //在线的
    private HashSet<Long> offline = new HashSet<>();    //离线的
    private HashSet<Long> all = new HashSet<>();        //全部的


    public HashSet<Long> getAbnormal() {
        return abnormal;
    }

    public HashSet<Long> getOnline() {
        return online;
    }

    public HashSet<Long> getOffline() {
        return offline;
    }

    public HashSet<Long> getAll() {
        return all;
    }

    /**
     * The counts are read live, so they change as soon as a caller adds to the returned set.
     */
    public int getAbnormalCount() {
        return abnormal.size();
    }

    public int getOnlineCount() {
        return online.size();
    }

    public int getOfflineCount() {
        return offline.size();
    }

    public int getAllCount() {
        return all.size();
    }

    @Override
    public String toString() {
        return "Record{" +
                "abnormal=" + abnormal +
                ", online=" + online +
                ", offline=" + offline +
                ", all=" + all +
                '}';
    }
}
