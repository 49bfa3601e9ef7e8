/*
 * Exercises both Room databases directly, with no activity: AlarmDB's insert, read-back, per-row
 * flag updates, failed-alarm query and delete, and YoutubeDB's seeded list with insert, update and
 * delete.
 */
package com.welvivex.android.alarmiu

import com.welvivex.android.alarmiu.DB.YoutubeDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    @Before
    fun setUp() = freshDatabases()

    @Test
    fun alarmsAreStoredReadBackAndChangedByRow() {
        // Alarm 0 repeats on Monday (1) and Thursday (4). Alarm 1 has no days, so it is a one-time
        // alarm.
        alarmDAO.insert(alarm(0, 1_700_000_000_000, "D1PvIWdJ8xo", 1, 4))
        alarmDAO.insert(alarm(1, 1_700_000_000_000, "R3Fwdnij49o"))

        val weekly = alarmDAO.getAlarm(0)
        // The Calendar comes back from storage exact to the millisecond.
        assertEquals(1_700_000_000_000, weekly.alarmCalendar.timeInMillis)
        assertEquals(
            listOf(false, true, false, false, true, false, false),
            listOf(weekly.isSundayOn, weekly.isMondayOn, weekly.isTuesdayOn, weekly.isWednesdayOn,
                weekly.isThursdayOn, weekly.isFridayOn, weekly.isSaturdayOn)
        )
        assertEquals("D1PvIWdJ8xo", weekly.youtubeId)
        assertTrue(weekly.isOn)
        assertFalse(weekly.isRing)
        assertFalse(weekly.isOneTimeAlarm)
        assertTrue(alarmDAO.getAlarm(1).isOneTimeAlarm)
        // No row is marked rung yet, so the failed list is empty.
        assertTrue(alarmDAO.getFailAlarm().isEmpty())

        // Each call changes one column of one row: turning alarm 0 off leaves its rung flag alone,
        // and marking alarm 1 rung leaves it on.
        alarmDAO.turnAlarm(0, false)
        alarmDAO.setIsRing(1, true)
        assertFalse(alarmDAO.getAlarm(0).isOn)
        assertFalse(alarmDAO.getAlarm(0).isRing)
        assertTrue(alarmDAO.getAlarm(1).isOn)
        assertEquals(listOf(1), alarmDAO.getFailAlarm().map { it.alarmIndex })

        // Deleting the entity read back for index 0 leaves only index 1.
        alarmDAO.delete(alarmDAO.getAlarm(0))
        assertEquals(listOf(1), alarmDAO.getAll().map { it.alarmIndex })
    }

    @Test
    fun videoListIsSeededAndEditable() {
        val videos = seededVideos()
        val dao = YoutubeDB.getInstance(context)!!.youtubeDAO()
        assertEquals(videos[3].title, dao.getYoutubeTitle(videos[3].id))

        // The new id is inserted, renamed and deleted, after which the list matches the seeded one
        // again, in the same order.
        dao.insertYoutube(YoutubeItem("newVideoId", "New"))
        dao.updateYoutube(YoutubeItem("newVideoId", "Renamed"))
        assertEquals("Renamed", dao.getYoutubeById("newVideoId").title)
        dao.deleteYoutube(YoutubeItem("newVideoId", "Renamed"))
        assertEquals(videos.map { it.id }, dao.getAll().map { it.id })
    }
}
