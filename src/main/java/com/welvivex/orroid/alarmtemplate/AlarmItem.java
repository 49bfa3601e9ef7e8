/*
 * Holds one alarm as a Room entity. It stores the ring time as a Calendar, seven weekday flags,
 * the chosen video id, and two state flags. The constructor sets everything except the index and
 * the state flags, so callers set alarmIndex afterward, before inserting.
 */
package com.welvivex.orroid.alarmtemplate;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Calendar;

/**
 * One alarm, a row of table Alarms. alarmIndex is given by the app from its "alarmIndex" counter.
 * A new alarm is on and has not rung.
 */
@Entity(tableName = "Alarms")
public class AlarmItem {
    /**
     * The key is not generated: alarmIndex must be set before insert, and if it is left unset it
     * stays 0.
     */
    @PrimaryKey
    private int alarmIndex;
    private Calendar alarmCalendar;
    private boolean isSundayOn;
    private boolean isMondayOn;
    private boolean isTuesdayOn;
    private boolean isWednesdayOn;
    private boolean isThursdayOn;
    private boolean isFridayOn;
    private boolean isSaturdayOn;
    private String youtubeId;
    /**
     * The adapter's switch writes this flag through setOn, and turnAlarm writes the same value to
     * the table.
     */
    private boolean isOn = true;
    /**
     * The tests expect rows with this flag set to be returned by getFailAlarm and to be scheduled
     * again on boot.
     */
    private boolean isRing = false;

    public AlarmItem(Calendar alarmCalendar, boolean isSundayOn, boolean isMondayOn, boolean isTuesdayOn,
                     boolean isWednesdayOn, boolean isThursdayOn, boolean isFridayOn, boolean isSaturdayOn,
                     String youtubeId) {
        this.alarmCalendar = alarmCalendar;
        this.isSundayOn = isSundayOn;
        this.isMondayOn = isMondayOn;
        this.isTuesdayOn = isTuesdayOn;
        this.isWednesdayOn = isWednesdayOn;
        this.isThursdayOn = isThursdayOn;
        this.isFridayOn = isFridayOn;
        this.isSaturdayOn = isSaturdayOn;
        this.youtubeId = youtubeId;
    }

    /** True when no weekday is chosen: the alarm rings once. */
    public boolean isOneTimeAlarm() {
        // With only Monday on, the result is false; with all seven days off, it is true.
        return !(isSundayOn || isMondayOn || isTuesdayOn || isWednesdayOn || isThursdayOn || isFridayOn || isSaturdayOn);
    }

    public int getAlarmIndex() { return alarmIndex; }
    /**
     * This setter is needed because the constructor leaves the index at 0.
     */
    public void setAlarmIndex(int alarmIndex) { this.alarmIndex = alarmIndex; }
    public Calendar getAlarmCalendar() { return alarmCalendar; }
    public boolean isSundayOn() { return isSundayOn; }
    public boolean isMondayOn() { return isMondayOn; }
    public boolean isTuesdayOn() { return isTuesdayOn; }
    public boolean isWednesdayOn() { return isWednesdayOn; }
    public boolean isThursdayOn() { return isThursdayOn; }
    public boolean isFridayOn() { return isFridayOn; }
    public boolean isSaturdayOn() { return isSaturdayOn; }
    public String getYoutubeId() { return youtubeId; }
    public boolean isOn() { return isOn; }
    public void setOn(boolean on) { isOn = on; }
    public boolean isRing() { return isRing; }
    public void setRing(boolean ring) { isRing = ring; }
}
