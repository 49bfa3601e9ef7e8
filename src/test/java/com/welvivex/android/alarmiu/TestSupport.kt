/*
 * Shared helpers for the Robolectric tests. They provide getters for the application, the alarm
 * DAO and the shadow AlarmManager's scheduled alarms, plus functions that reset and seed the
 * databases, build alarms, launch the main screen and read list rows. The getters are evaluated on
 * every use, so after freshDatabases they return the new database instance.
 */
package com.welvivex.android.alarmiu

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welvivex.android.alarmiu.Activity.MainActivity
import com.welvivex.android.alarmiu.DB.AlarmDB
import com.welvivex.android.alarmiu.DB.YoutubeDB
import com.welvivex.orroid.alarmtemplate.AlarmItem
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

val context: Application get() = RuntimeEnvironment.getApplication()

val alarmDAO get() = AlarmDB.getInstance(context)!!.alarmDAO()

/**
 * Each read returns the shadow's current list, so it reflects alarms set or cancelled since the
 * last read.
 */
val scheduledAlarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

/** Each Robolectric test has new files, but the Room singletons outlive it. */
fun freshDatabases() {
    // After the cached instances are dropped, the next getInstance opens the current test's
    // database files; each test class calls this first in setUp.
    AlarmDB.destroyInstance()
    YoutubeDB.destroyInstance()
}

/** Waits for YoutubeDB's seeding thread to store its ten videos. */
fun seededVideos(): List<YoutubeItem> {
    val dao = YoutubeDB.getInstance(context)!!.youtubeDAO()
    // Polls up to 200 times, 50 ms apart (about ten seconds), and returns as soon as exactly ten
    // rows exist.
    repeat(200) {
        val videos = dao.getAll()
        if (videos.size == 10) return videos
        Thread.sleep(50)
    }
    throw AssertionError("youtube.db was not seeded")
}

/** An alarm at the given time with the given weekdays on, Sunday = 0. */
fun alarm(index: Int, timeInMillis: Long, youtubeId: String, vararg days: Int): AlarmItem {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timeInMillis
    // days lists weekday indexes: alarm(0, t, id, 1, 4) turns on Monday and Thursday, and values
    // outside 0 to 6 are ignored.
    val on = BooleanArray(7) { it in days }
    val alarm = AlarmItem(calendar, on[0], on[1], on[2], on[3], on[4], on[5], on[6], youtubeId)
    // Set after construction, because the constructor leaves the index at 0.
    alarm.alarmIndex = index
    return alarm
}

/** Opens the launcher activity that the manifest names, as the home screen does. */
fun startFromLauncher(): MainActivity {
    // The launch intent comes from the manifest's launcher entry; the next check fails if that
    // entry names a different activity.
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    assertEquals(MainActivity::class.java.name, launch.component!!.className)
    val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    // Idling lets the list's posted layout and binding finish before the test reads rows.
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

fun row(activity: MainActivity, position: Int): View {
    // Idling first lets pending layout and adapter notifications produce view holders; the !!
    // fails if the row at that position is not laid out.
    shadowOf(Looper.getMainLooper()).idle()
    return activity.findViewById<RecyclerView>(R.id.main_recyclerView).findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Returns today at the given hour and minute, keeping the current seconds and milliseconds, so the
 * result may already be in the past.
 */
fun timeAt(hour: Int, minute: Int): Long {
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, hour)
    calendar.set(Calendar.MINUTE, minute)
    return calendar.timeInMillis
}
