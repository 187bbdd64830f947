/*
 * Collects offline log entries in one list and turns the whole collection into bytes by
 * serializing itself through SerializationUtil. This needs every entry in the list to be
 * Serializable.
 */
package com.zennelor.nexsign.client.uma.devkit.messages.offline.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import serialization.SerializationUtil;

/**
 * <pre>
 *   API 사용 규격
 *      OfflineLogger의 내부적으로 구성하는 DB 내용과 byte 변환 내용
 * </pre>
 */
public final class OfflineLoggerDataList implements Serializable {
    private List<OfflineLoggerData> loggerDataList = new ArrayList<>();

    public List<OfflineLoggerData> getLoggerDataList() {
        return loggerDataList;
    }

    /**
     * Replaces the list reference itself, so passing null makes later appends throw
     * NullPointerException.
     */
    public void setLoggerDataList(List<OfflineLoggerData> loggerDataList) {
        this.loggerDataList = loggerDataList;
    }

    /**
     * Appends to the current list rather than replacing it, so duplicate entries are kept.
     */
    public void setOfflineLoggerData(OfflineLoggerData offlineLoggerData) {
        loggerDataList.add(offlineLoggerData);
    }

    public byte[] toByte() {
        return SerializationUtil.serialize(this);
    }

    @Override
    public String toString() {
        return "OfflineLoggerDataList{" +
                "loggerDataList=" + loggerDataList +
                '}';
    }
}
