/*
 * Declares Room queries on the Youtube table of YoutubeItem rows, looked up by youtubeID, plus
 * list and vararg inserts, an update and a delete.
 */
package com.welvivex.android.alarmiu.DB

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.welvivex.android.alarmiu.YoutubeItem

@Dao
interface YoutubeDAO {
    @Query("SELECT * FROM Youtube")
    fun getAll() : List<YoutubeItem>

    @Query("SELECT * FROM Youtube WHERE youtubeID = :youtubeID")
    fun getYoutubeById(youtubeID:String):YoutubeItem

    /**
     * Reads only the title column for one youtubeID.
     */
    @Query("SELECT title FROM Youtube WHERE youtubeID = :youtubeID")
    fun getYoutubeTitle(youtubeID: String):String

    /**
     * YoutubeDB calls this once to seed its default list.
     */
    @Insert
    fun insertAll(youtubeList:List<YoutubeItem>)

    @Insert
    fun insertYoutube(vararg youtubeItem: YoutubeItem)

    @Update
    fun updateYoutube(youtubeItem: YoutubeItem)

    @Delete
    fun deleteYoutube(youtubeItem:YoutubeItem)
}
