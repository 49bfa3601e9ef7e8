/*
 * Sends broadcasts to AlarmReceiver and DeviceBootReceiver and checks what they leave behind: a
 * ringing screen started with the alarm's video and time text; the stored alarm moved, marked or
 * left unchanged; and the alarms handed to AlarmManager. It also builds AlarmActivity directly to
 * check its time text, video URL and off button. Most alarm times start from minuteAgo, so a fired
 * alarm's time is already in the past.
 */
package com.welvivex.android.alarmiu

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.welvivex.android.alarmiu.Activity.AlarmActivity
import com.welvivex.android.alarmiu.Receiver.AlarmReceiver
import com.welvivex.android.alarmiu.Receiver.DeviceBootReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RingTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L
    /**
     * This is computed per test instance, one minute before that instance was created.
     */
    private val minuteAgo = System.currentTimeMillis() - 60_000

    @Before
    fun setUp() = freshDatabases()

    private fun send(intent: Intent) {
        context.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The receiver reads the alarm index from the "alarmIndex" extra.
     */
    private fun fire(alarmIndex: Int) =
        send(Intent(context, AlarmReceiver::class.java).putExtra("alarmIndex", alarmIndex))

    private fun startedActivity() = shadowOf(context).nextStartedActivity

    @Test
    fun repeatingAlarmMovesToItsNextChosenWeekday() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives the 0-based day the
        // alarm helper takes; Tuesday's 3 becomes 2.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        // Today and the day after tomorrow: the next ring skips tomorrow.
        alarmDAO.insert(alarm(0, minuteAgo, "D1PvIWdJ8xo", today, (today + 2) % 7))
        // Today and tomorrow: the next ring is tomorrow.
        alarmDAO.insert(alarm(1, minuteAgo, "R3Fwdnij49o", today, (today + 1) % 7))

        fire(0)
        val started = startedActivity()
        assertEquals(AlarmActivity::class.java.name, started.component!!.className)
        assertEquals("D1PvIWdJ8xo", started.getStringExtra("youtubeID"))
        assertTrue(started.getStringExtra("alarmTime")!!.isNotEmpty())
        fire(1)

        // Each fired repeating alarm keeps its clock time and moves forward by whole days to its
        // next chosen weekday: two days for alarm 0 and one day for alarm 1.
        assertEquals(minuteAgo + 2 * day, alarmDAO.getAlarm(0).alarmCalendar.timeInMillis)
        assertEquals(minuteAgo + day, alarmDAO.getAlarm(1).alarmCalendar.timeInMillis)
        // A repeating alarm stays on after it rings.
        assertTrue(alarmDAO.getAlarm(1).isOn)
        // Both alarms are rescheduled, listed in trigger order: alarm 1 tomorrow, then alarm 0 two
        // days out.
        assertEquals(
            listOf(minuteAgo + day to 1, minuteAgo + 2 * day to 0),
            scheduledAlarms.map { it.triggerAtTime to shadowOf(it.operation).savedIntent.getIntExtra("alarmIndex", -1) }
        )
    }

    @Test
    fun repeatingAlarmKeepsItsClockTimeAcrossADaylightSavingChange() {
        val zone = ZoneId.of("America/New_York")
        val defaultZone = TimeZone.getDefault()
        // A zone with daylight saving becomes the default for Calendar.getInstance; the finally
        // block restores the previous zone for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        try {
            // 07:00 on the day before the clocks last changed.
            val start = zone.rules.previousTransition(Instant.now()).instant.atZone(zone).minusDays(1).withHour(7)
            alarmDAO.insert(alarm(0, start.toInstant().toEpochMilli(), "D1PvIWdJ8xo", 0, 1, 2, 3, 4, 5, 6))
            fire(0)
            assertEquals(7, alarmDAO.getAlarm(0).alarmCalendar.get(Calendar.HOUR_OF_DAY))
        } finally {
            TimeZone.setDefault(defaultZone)
        }
    }

    @Test
    fun oneTimeAlarmIsMarkedRungAndOff() {
        alarmDAO.insert(alarm(0, minuteAgo, "D1PvIWdJ8xo"))
        fire(0)

        val stored = alarmDAO.getAlarm(0)
        // A one-time alarm is marked rung, turned off, and not rescheduled.
        assertTrue(stored.isRing)
        assertFalse(stored.isOn)
        assertTrue(scheduledAlarms.isEmpty())
        assertEquals("D1PvIWdJ8xo", startedActivity().getStringExtra("youtubeID"))

        // The screen's wake lock has lapsed within eleven minutes.
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)
        // Advancing the shadow clock by eleven minutes must release the wake lock, so it has to be
        // taken with a timeout no longer than that.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11))
        assertFalse(wakeLock.isHeld)
    }

    @Test
    fun intentWithoutAlarmIndexIsIgnored() {
        alarmDAO.insert(alarm(0, minuteAgo, "D1PvIWdJ8xo"))
        // With no index extra, no screen starts and the stored alarm keeps its state and time.
        send(Intent(context, AlarmReceiver::class.java))

        assertNull(startedActivity())
        assertTrue(alarmDAO.getAlarm(0).isOn)
        assertEquals(minuteAgo, alarmDAO.getAlarm(0).alarmCalendar.timeInMillis)
    }

    @Test
    fun bootSchedulesTheRingAlarmsOnly() {
        alarmDAO.insert(alarm(0, minuteAgo + day, "D1PvIWdJ8xo"))
        alarmDAO.insert(alarm(1, minuteAgo + day, "R3Fwdnij49o"))
        alarmDAO.setIsRing(1, true)

        // ACTION_TIME_CHANGED sent to the boot receiver schedules nothing.
        send(Intent(context, DeviceBootReceiver::class.java).setAction(Intent.ACTION_TIME_CHANGED))
        assertTrue(scheduledAlarms.isEmpty())

        // This broadcast names no component, so it can only reach DeviceBootReceiver through the
        // manifest registration. Only the rung alarm is scheduled, at its stored time, with its
        // index as both request code and extra.
        send(Intent(Intent.ACTION_BOOT_COMPLETED))
        val scheduled = scheduledAlarms.single()
        assertEquals(minuteAgo + day, scheduled.triggerAtTime)
        assertEquals(1, shadowOf(scheduled.operation).requestCode)
        assertEquals(1, shadowOf(scheduled.operation).savedIntent.getIntExtra("alarmIndex", -1))
    }

    @Test
    fun ringingScreenShowsTheTimePlaysTheVideoAndTurnsOff() {
        val intent = Intent(context, AlarmActivity::class.java)
            .putExtra("youtubeID", "D1PvIWdJ8xo")
            .putExtra("alarmTime", "Mon, 12 01\nAM 07:30")
        val activity = Robolectric.buildActivity(AlarmActivity::class.java, intent).setup().get()

        // The time text is shown exactly as passed, line break included.
        assertEquals("Mon, 12 01\nAM 07:30", activity.findViewById<TextView>(R.id.alarm_time).text.toString())
        val webView = activity.findViewById<WebView>(R.id.alarm_webView)
        // The URL is the embed path followed by the id and autoplay=1.
        assertEquals("https://www.youtube.com/embed/D1PvIWdJ8xo?autoplay=1", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertFalse(webView.settings.mediaPlaybackRequiresUserGesture)

        activity.findViewById<TextView>(R.id.alarm_btn_off).performClick()
        assertTrue(activity.isFinishing)
    }
}
