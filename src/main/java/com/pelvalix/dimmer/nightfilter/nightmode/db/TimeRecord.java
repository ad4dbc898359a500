/*
 * Plain data row for one day: the date string, the two time totals and a stop time, with an id
 * that greenDAO fills in after insert.
 */
package com.pelvalix.dimmer.nightfilter.nightmode.db;

public class TimeRecord {
    /**
     * The id is null until the row is inserted, and TimeRecordDao.updateKeyAfterInsert then sets
     * it to the row id.
     */
    private Long id;

    //日期
    private String date;

    //蓝光时间
    private Long unprotected_time;

    //护眼时间
    private Long protected_time;

    /**
     * For a record made by DataBaseManager.getTimeRecord, this starts as the startTime argument.
     */
    private Long stop_time;

    /**
     * The argument order matches the table column order read by TimeRecordDao.readEntity.
     */
    public TimeRecord(Long id, String date, Long unprotected_time,
            Long protected_time, Long stop_time) {
        this.id = id;
        this.date = date;
        this.unprotected_time = unprotected_time;
        this.protected_time = protected_time;
        this.stop_time = stop_time;
    }

    public TimeRecord() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getUnprotected_time() {
        return this.unprotected_time;
    }

    public void setUnprotected_time(Long unprotected_time) {
        this.unprotected_time = unprotected_time;
    }

    public Long getProtected_time() {
        return this.protected_time;
    }

    public void setProtected_time(Long protected_time) {
        this.protected_time = protected_time;
    }

    public Long getStop_time() {
        return this.stop_time;
    }

    public void setStop_time(Long stop_time) {
        this.stop_time = stop_time;
    }
}
