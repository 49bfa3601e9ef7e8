/*
 * Re-registers alarms after the device boots, since AlarmManager loses its alarms on reboot. It
 * reads every alarm whose isRing flag is set and schedules an exact wake-up broadcast to
 * AlarmReceiver at each stored time.
 */
package com.welvivex.android.alarmiu.Receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.welvivex.android.alarmiu.DB.AlarmDB
import java.util.Calendar

class DeviceBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("test","DeviceBootReceiver onReceive")

        // Any other broadcast action is ignored.
        if (intent.action.equals("android.intent.action.BOOT_COMPLETED")) {
            Log.d("test","BOOT_COMPLETE receiver")

            val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val db = AlarmDB.getInstance(context)!!
            val alarmDAO = db.alarmDAO()
            val alarmList = alarmDAO.getFailAlarm()
            for (alarm in alarmList) {
                // Only alarms still in the future are marked isRing again; past ones are still
                // scheduled, and AlarmManager fires a past trigger time at once.
                if (alarm.alarmCalendar.timeInMillis > Calendar.getInstance().timeInMillis){
                    alarmDAO.setIsRing(alarm.alarmIndex,true)
                }
                val i = Intent(context, AlarmReceiver::class.java)
                i.putExtra("alarmIndex", alarm.alarmIndex)
                // Request code alarmIndex with the same target matches the PendingIntent that
                // AlarmReceiver builds, so this replaces that alarm's entry rather than adding a
                // second one.
                val pi = PendingIntent.getBroadcast(context, alarm.alarmIndex, i, 0)
                alarmMgr.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    alarm.alarmCalendar.timeInMillis,
                    pi
                )
            }
        }
    }
}
