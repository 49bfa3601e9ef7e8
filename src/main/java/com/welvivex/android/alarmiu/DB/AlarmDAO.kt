/*
 * Declares Room queries over the Alarms table of AlarmItem rows. It can read all alarms, only
 * those whose isRing column is 1, or one alarm by alarmIndex. It also inserts, updates and deletes
 * rows, and has two single-column updates keyed by alarmIndex.
 */
package com.welvivex.android.alarmiu.DB

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.welvivex.orroid.alarmtemplate.AlarmItem

@Dao
interface AlarmDAO {
    @Query("SELECT * FROM Alarms")
    fun getAll():List<AlarmItem>

    /**
     * Booleans are stored as 1 or 0, so this returns the alarms whose isRing is true.
     */
    @Query("SELECT * FROM Alarms WHERE isRing = 1")
    fun getFailAlarm():List<AlarmItem>

    @Query("SELECT * FROM Alarms WHERE alarmIndex = :alarmIndex")
    fun getAlarm(alarmIndex:Int): AlarmItem

    @Insert
    fun insert(alarmItem:AlarmItem)

    @Update
    fun updateAlarm(vararg alarmItem:AlarmItem)

    @Delete
    fun delete(vararg alarmItem:AlarmItem)

    @Query("UPDATE Alarms SET isOn = :flag WHERE alarmIndex = :alarmIndex")
    fun turnAlarm(alarmIndex: Int,flag:Boolean)

    @Query("UPDATE Alarms SET isRing = :isRing WHERE alarmIndex = :alarmIndex")
    fun setIsRing(alarmIndex:Int,isRing:Boolean)


}
