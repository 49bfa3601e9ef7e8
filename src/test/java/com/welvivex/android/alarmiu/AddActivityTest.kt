/*
 * Drives AddActivity through Robolectric the way a user would: it opens the screen from the add
 * button or from a row tap, picks a video from the autocomplete dropdown, sets the time picker and
 * day toggles, then presses confirm or cancel. Each test checks the results in the Alarms table,
 * the "setting" preferences, the shadow AlarmManager and the main list. setUp resets the Room
 * singletons and waits for the seeded videos, so indexes and dropdown positions start out the same
 * in every test.
 */
package com.welvivex.android.alarmiu

import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import android.widget.TimePicker
import android.widget.ToggleButton
import com.welvivex.android.alarmiu.Activity.AddActivity
import com.welvivex.android.alarmiu.Activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddActivityTest {
    private lateinit var videos: List<YoutubeItem>

    @Before
    fun setUp() {
        freshDatabases()
        videos = seededVideos()
    }

    /** Builds the AddActivity that the last click started. */
    private fun startedAddActivity(main: MainActivity): ActivityController<AddActivity> {
        // nextStartedActivity takes the next recorded start request off the shadow's queue, so
        // each call consumes one request.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AddActivity::class.java.name, intent.component!!.className)
        // setup runs the lifecycle through resume and makes the view visible, so the form is laid
        // out before any clicks.
        return Robolectric.buildActivity(AddActivity::class.java, intent).setup()
    }

    private fun openAdd(main: MainActivity): ActivityController<AddActivity> {
        main.findViewById<View>(R.id.main_btn_add).performClick()
        return startedAddActivity(main)
    }

    private fun pickVideo(add: AddActivity, position: Int) {
        val field = add.findViewById<AutoCompleteTextView>(R.id.add_autoComplete)
        field.showDropDown()
        // Showing the dropdown and moving the selection both post work to the main looper, so it
        // is idled after each step. performCompletion then applies the selected row as if it were
        // tapped.
        shadowOf(Looper.getMainLooper()).idle()
        field.listSelection = position
        shadowOf(Looper.getMainLooper()).idle()
        field.performCompletion()
    }

    private fun confirm(add: AddActivity, hour: Int, minute: Int, vararg toggles: Int) {
        add.findViewById<TimePicker>(R.id.add_timePicker).hour = hour
        add.findViewById<TimePicker>(R.id.add_timePicker).minute = minute
        // Each click flips that toggle from its current state.
        for (toggle in toggles) add.findViewById<View>(toggle).performClick()
        add.findViewById<View>(R.id.add_btn_confirm).performClick()
        // Idling lets the work posted by confirm finish before the test reads the table or the
        // schedule.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun addsAlarmsUnderTheNextIndex() {
        val main = startFromLauncher()
        val first = openAdd(main).get()
        pickVideo(first, 2)
        // Sets 6:45 with Monday on; a valid confirm must finish the activity.
        confirm(first, 6, 45, R.id.toggleMon)
        assertTrue(first.isFinishing)

        val second = openAdd(main).get()
        // The second form opens with the video chosen last.
        assertEquals(videos[2].title, second.findViewById<TextView>(R.id.add_autoComplete).text.toString())
        pickVideo(second, 5)
        confirm(second, 23, 59)

        val stored = alarmDAO.getAll()
        // Indexes come from the "alarmIndex" counter: the two alarms get 0 and 1, and the counter
        // is left at 2.
        assertEquals(listOf(0, 1), stored.map { it.alarmIndex })
        assertEquals(2, MainActivity.sp.getInt("alarmIndex", 0))
        assertEquals(listOf(videos[2].id, videos[5].id), stored.map { it.youtubeId })
        assertEquals(videos[5].id, MainActivity.sp.getString("lastSelectedYoutubeID", null))
        assertTrue(stored[0].isMondayOn)
        assertTrue(stored[1].isOneTimeAlarm)
        val now = System.currentTimeMillis()
        for (alarm in stored) {
            val time = alarm.alarmCalendar
            // Each stored time must fall within the next 24 hours. A time already past today moves
            // to tomorrow: at 10:00, an alarm for 06:45 rings tomorrow at 06:45.
            assertTrue(time.timeInMillis > now && time.timeInMillis <= now + 24 * 60 * 60 * 1000)
            assertEquals(0, time.get(Calendar.SECOND))
        }
        assertEquals(listOf(6, 45), listOf(stored[0].alarmCalendar.get(Calendar.HOUR_OF_DAY), stored[0].alarmCalendar.get(Calendar.MINUTE)))
        // This comparison expects the shadow to list scheduled alarms in trigger-time order, which
        // is why the stored times are sorted first.
        assertEquals(stored.map { it.alarmCalendar.timeInMillis }.sorted(), scheduledAlarms.map { it.triggerAtTime })
        assertEquals("23:59", row(main, 1).findViewById<TextView>(R.id.item_time).text.toString())

        // The scheduled broadcast rings the alarm with its video.
        scheduledAlarms.first { shadowOf(it.operation).requestCode == 1 }.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(videos[5].id, shadowOf(context).nextStartedActivity.getStringExtra("youtubeID"))
    }

    @Test
    fun recreatedScreenSavesTheVideoPickedInItsNarrowedDropdown() {
        val controller = openAdd(startFromLauncher())
        pickVideo(controller.get(), 5)
        // The restored title filters the dropdown down to its own video.
        val add = controller.recreate().get()
        val field = add.findViewById<AutoCompleteTextView>(R.id.add_autoComplete)
        // Dropdown filtering runs on a worker thread, so the loop sleeps and idles up to 100 times
        // (about one second) until one entry is left. Position 0 is then the video that was picked
        // before the screen was recreated.
        for (wait in 1..100) if (field.adapter.count > 1) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        pickVideo(add, 0)
        confirm(add, 6, 45)
        // single() also fails if confirm stored more than one row.
        assertEquals(videos[5].id, alarmDAO.getAll().single().youtubeId)
    }

    @Test
    fun rotatedScreenKeepsTheChosenVideoAndDays() {
        val controller = openAdd(startFromLauncher())
        pickVideo(controller.get(), 5)
        controller.get().findViewById<View>(R.id.toggleMon).performClick()
        // Applies a landscape configuration to the controller's activity; the chosen video and the
        // Monday toggle must still be set afterward.
        controller.configurationChange(Configuration(context.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        confirm(controller.get(), 6, 45)

        val stored = alarmDAO.getAll().single()
        assertEquals(videos[5].id, stored.youtubeId)
        assertTrue(stored.isMondayOn)
    }

    @Test
    fun confirmWithoutVideoWarnsAndCancelStoresNothing() {
        val add = openAdd(startFromLauncher()).get()
        // Confirming with no video shows the warning toast and leaves the screen open.
        add.findViewById<View>(R.id.add_btn_confirm).performClick()
        assertEquals(add.getString(R.string.noSelectedYoutube), ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)

        add.findViewById<View>(R.id.add_btn_cancel).performClick()
        assertTrue(add.isFinishing)
        assertTrue(alarmDAO.getAll().isEmpty())
        assertTrue(scheduledAlarms.isEmpty())
    }

    @Test
    fun tapOnARowEditsThatAlarm() {
        // Alarm 0 is set for 07:30 today with Monday (1) on. It is stored before launch, so it
        // appears at row 0.
        alarmDAO.insert(alarm(0, timeAt(7, 30), videos[0].id, 1))
        val main = startFromLauncher()
        row(main, 0).performClick()
        val edit = startedAddActivity(main).get()

        assertEquals(7, edit.findViewById<TimePicker>(R.id.add_timePicker).hour)
        assertEquals(30, edit.findViewById<TimePicker>(R.id.add_timePicker).minute)
        assertTrue(edit.findViewById<ToggleButton>(R.id.toggleMon).isChecked)
        assertEquals(videos[0].title, edit.findViewById<TextView>(R.id.add_autoComplete).text.toString())

        pickVideo(edit, 3)
        // Tuesday is added while Monday is already checked, so both are saved.
        confirm(edit, 8, 15, R.id.toggleTue)

        val edited = alarmDAO.getAll().single()
        // Editing keeps the index, so the existing row is replaced rather than a new one added.
        assertEquals(0, edited.alarmIndex)
        assertEquals(videos[3].id, edited.youtubeId)
        assertTrue(edited.isMondayOn && edited.isTuesdayOn)
        assertEquals(8, edited.alarmCalendar.get(Calendar.HOUR_OF_DAY))
        // Launching the list schedules nothing, so the edit's schedule is the only pending alarm.
        assertEquals(edited.alarmCalendar.timeInMillis, scheduledAlarms.single().triggerAtTime)
        assertEquals("08:15", row(main, 0).findViewById<TextView>(R.id.item_time).text.toString())
    }
}
