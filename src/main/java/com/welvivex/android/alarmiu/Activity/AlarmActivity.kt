/*
 * Shows the ringing alarm. It displays the time text from the starting intent, autoplays the
 * chosen YouTube video in a WebView, and closes when the off button is tapped.
 */
package com.welvivex.android.alarmiu.Activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.welvivex.android.alarmiu.R
import com.google.android.material.button.MaterialButton

class AlarmActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm)

        // AlarmReceiver가 포맷한 알람 시간
        findViewById<TextView>(R.id.alarm_time).text = intent.getStringExtra("alarmTime")

        // 선택된 Youtube 영상을 자동 재생
        val webView = findViewById<WebView>(R.id.alarm_webView)
        webView.settings.javaScriptEnabled = true
        // Without this setting, the embedded player's autoplay would wait for a touch on the page.
        webView.settings.mediaPlaybackRequiresUserGesture = false
        // If the extra is missing, the string template inserts the text "null" in its place.
        webView.loadUrl("https://www.youtube.com/embed/${intent.getStringExtra("youtubeID")}?autoplay=1")

        // 알람 끄기
        findViewById<MaterialButton>(R.id.alarm_btn_off).setOnClickListener {
            finish()
        }
    }
}
