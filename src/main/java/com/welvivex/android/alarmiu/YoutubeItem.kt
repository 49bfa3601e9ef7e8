/*
 * Room entity for a Youtube item, keyed by its id string.
 */
package com.welvivex.android.alarmiu

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is stored as the primary key column "youtubeID", the value that alarms hold and that the
 * DAO looks items up by.
 */
@Entity(tableName = "Youtube")
class YoutubeItem(
    @PrimaryKey @ColumnInfo(name = "youtubeID")
    var id: String,
    var title: String
)
