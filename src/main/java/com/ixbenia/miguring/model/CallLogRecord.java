/*
 * Holds one call-log entry (number, start time in milliseconds, duration, type and cached contact
 * name), filled through setters; only the start time can be read back, through getDateMill.
 */
package com.ixbenia.miguring.model;

/**
 * 通话记录。
 */
public class CallLogRecord {
    private int id;
    // 号码
    private String number;
    // 通话时间（毫秒）
    private long dateMill;
    // 通话时长
    private long duration;
    // 通话类型
    private int type;
    // 联系人名称
    private String cachedName;

    public void setId(int id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returns the start time exactly as set, with no unit conversion, and 0 until setDateMill
     * runs.
     */
    public long getDateMill() {
        return dateMill;
    }

    public void setDateMill(long dateMill) {
        this.dateMill = dateMill;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCachedName(String cachedName) {
        this.cachedName = cachedName;
    }

}
