package com.welvivex.android.alarmiu

/**
 * Pairs a video id with its title; alarms and the "lastSelectedYoutubeID" setting store only the
 * id.
 */
class YoutubeItem(
    var id: String,
    var title: String
)
