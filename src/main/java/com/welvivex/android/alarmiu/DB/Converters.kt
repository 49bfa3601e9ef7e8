/*
 * Room type converters that store a Calendar as epoch milliseconds, rebuilt in the default time
 * zone, and a Boolean as 1 or 0.
 */
package com.welvivex.android.alarmiu.DB

import androidx.room.TypeConverter
import java.util.Calendar

class Converters {
    @TypeConverter
    fun fromLong(value: Long?): Calendar {
        // A null in either direction throws rather than mapping to null.
        if (value == null) {
            throw NullPointerException("must not be null")
        }
        val cal = Calendar.getInstance()
        cal.timeInMillis = value
        return cal
    }

    @TypeConverter
    fun toLong(calendar: Calendar?): Long? {
        if (calendar == null) {
            throw NullPointerException("must not be null")
        }
        return calendar.timeInMillis
    }

    @TypeConverter
    fun boolToInt(flag:Boolean):Int{
        return if(flag){
            1
        }
        else{
            0
        }
    }

    @TypeConverter
    fun intTobool(num: Int):Boolean{
        // Any stored value other than 1 reads as false.
        return num == 1
    }

}
