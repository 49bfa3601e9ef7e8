/*
 * Checks the main list against two alarms stored before launch: a weekly alarm at 07:30 on Monday
 * and Wednesday, and a one-time alarm at 21:05. The tests cover the row texts, the switch turning
 * an alarm off and on along with its system alarm, and long-press deletion.
 */
package com.welvivex.android.alarmiu

import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvivex.android.alarmiu.Activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var videos: List<YoutubeItem>

    @Before
    fun setUp() {
        freshDatabases()
        videos = seededVideos()
        // Days 1 and 3 are Monday and Wednesday, which the row shows as "Mon Wed".
        alarmDAO.insert(alarm(0, timeAt(7, 30), videos[0].id, 1, 3))
        alarmDAO.insert(alarm(1, timeAt(21, 5), videos[1].id))
    }

    @Test
    fun launcherListsTheStoredAlarms() {
        val activity = startFromLauncher()

        val first = row(activity, 0)
        assertEquals("07:30", first.findViewById<TextView>(R.id.item_time).text.toString())
        assertEquals("Mon Wed", first.findViewById<TextView>(R.id.item_days).text.toString())
        assertEquals(videos[0].title, first.findViewById<TextView>(R.id.item_title).text.toString())
        assertTrue(first.findViewById<Switch>(R.id.item_switch).isChecked)
        val second = row(activity, 1)
        assertEquals("21:05", second.findViewById<TextView>(R.id.item_time).text.toString())
        assertEquals(videos[1].title, second.findViewById<TextView>(R.id.item_title).text.toString())
    }

    @Test
    fun switchTurnsAnAlarmOffAndOn() {
        val switch = row(startFromLauncher(), 1).findViewById<Switch>(R.id.item_switch)

        // The switch starts checked, so the first click turns alarm 1 off in the table and leaves
        // alarm 0 as it was.
        switch.performClick()
        assertFalse(alarmDAO.getAlarm(1).isOn)
        assertTrue(alarmDAO.getAlarm(0).isOn)

        switch.performClick()
        assertTrue(alarmDAO.getAlarm(1).isOn)
        // Launch scheduled nothing, so the only pending alarm is the one set by turning alarm 1
        // back on.
        val scheduled = scheduledAlarms.single()
        assertEquals(alarmDAO.getAlarm(1).alarmCalendar.timeInMillis, scheduled.triggerAtTime)
        assertEquals(1, shadowOf(scheduled.operation).savedIntent.getIntExtra("alarmIndex", -1))

        // The third click turns the alarm off again, which cancels that one pending alarm.
        switch.performClick()
        assertTrue(scheduledAlarms.isEmpty())
    }

    @Test
    fun longPressDeletesAnAlarm() {
        val activity = startFromLauncher()
        // addAlarm stores and schedules a third alarm at row 2, giving the long press one pending
        // alarm to remove.
        MainActivity.mAdapter.addAlarm(alarm(2, timeAt(6, 0), videos[2].id))
        assertEquals(1, scheduledAlarms.size)

        // performLongClick returns true because the listener consumes the press.
        assertTrue(row(activity, 2).performLongClick())

        assertEquals(listOf(0, 1), alarmDAO.getAll().map { it.alarmIndex })
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.main_recyclerView).adapter!!.itemCount)
        assertTrue(scheduledAlarms.isEmpty())
    }
}
