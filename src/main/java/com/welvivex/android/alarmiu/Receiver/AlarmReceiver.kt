package com.welvivex.android.alarmiu.Receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Log
import com.welvivex.android.alarmiu.Activity.AlarmActivity
import com.welvivex.android.alarmiu.DB.AlarmDB
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // -1 marks a missing alarmIndex extra. Schedulers must always put the alarm's index under
        // this key.
        val alarmIndex = intent?.getIntExtra("alarmIndex",-1)

        if(alarmIndex==-1){
            Log.d("Error","AlarmReceiver intent error")
            return
        }

        val pm = context!!.getSystemService(Context.POWER_SERVICE) as PowerManager
        // These flags turn the screen on brightly when the alarm fires, so the launched activity
        // is visible. Nothing releases the lock, so it lapses by itself after ten minutes.
        val wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "alarm:My Tag")
        wakeLock.acquire(10 * 60 * 1000L)


        //DB 수정
        val db = AlarmDB.getInstance(context)!!
        val alarmDAO = db.alarmDAO()
        val alarm = alarmDAO.getAlarm(alarmIndex!!)

        // A Korean default locale gets a Korean date pattern. Every other locale uses US English.
        val sdf = if(Locale.getDefault()==Locale.KOREA){
            SimpleDateFormat("MM월 dd일 (E)\na hh:mm", Locale.KOREAN)
        }
        else{
            SimpleDateFormat("EEE, MM dd\na hh:mm",Locale.US)
        }

        // Formatted before the calendar is moved forward, so the activity shows the time that
        // fired, not the next one.
        val alarmTime = sdf.format(Date(alarm.alarmCalendar.timeInMillis))
        val presentCal = Calendar.getInstance()
        // Steps a past time forward one day at a time until it is no longer before now. For
        // example, Monday 07:00 handled on Wednesday 08:00 becomes Thursday 07:00.
        while (alarm.alarmCalendar.timeInMillis < presentCal.timeInMillis){
            alarm.alarmCalendar.add(Calendar.DATE, 1)
        }

        if(!alarm.isOneTimeAlarm){
            Log.d("test","반복하는 알람")
            val weekdayFlags = listOf(
                alarm.isSundayOn,
                alarm.isMondayOn,
                alarm.isTuesdayOn,
                alarm.isWednesdayOn,
                alarm.isThursdayOn,
                alarm.isFridayOn,
                alarm.isSaturdayOn
            )
            // The loop above left the time one day past the ring that fired; step back to it, so
            // that the next chosen weekday, tomorrow included, is not skipped.
            alarm.alarmCalendar.add(Calendar.DATE, -1)
            var breakFlag = false
            while ( !breakFlag ){
                // Advances at least one day before checking, so the next ring is never the day
                // that fired.
                // DAY_OF_WEEK runs 1 (Sunday) to 7, so minus 1 indexes weekdayFlags. The loop ends
                // only when some weekday flag is true.
                alarm.alarmCalendar.add(Calendar.DATE, 1)
                val dayOfWeekOfAlarmTime = alarm.alarmCalendar.get(Calendar.DAY_OF_WEEK) -1
                breakFlag = weekdayFlags[dayOfWeekOfAlarmTime]
                Log.d("test","alarmCalendar : " + alarm.alarmCalendar.timeInMillis.toString())
            }
            alarm.isOn = true
            Log.d("test","다음 알람 시간은 ${alarm.alarmCalendar.timeInMillis}")

            val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val targetIntent = Intent(context, AlarmReceiver::class.java)
            targetIntent.putExtra("alarmIndex", alarmIndex)
            // The request code is alarmIndex, matching DeviceBootReceiver, so each alarm maps to
            // one pending broadcast.
            val targetPendingIntent = PendingIntent.getBroadcast(context, alarmIndex, targetIntent, 0)
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,alarm.alarmCalendar.timeInMillis,targetPendingIntent)
        }
        else{
            // A one-time alarm is marked as rung and switched off, with nothing rescheduled.
            alarm.isRing = true
            alarm.isOn = false
        }
        // Persists the advanced calendar and flags before the activity starts.
        alarmDAO.updateAlarm(alarm)


        val alarmIntent = Intent(context, AlarmActivity::class.java)
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        alarmIntent.putExtra("youtubeID", alarm.youtubeId)
        alarmIntent.putExtra("alarmTime",alarmTime)

        context.startActivity(alarmIntent)

    }
}
