package com.welvivex.android.alarmiu.Activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welvivex.android.alarmiu.DB.AlarmDB
import com.welvivex.android.alarmiu.DB.YoutubeDB
import com.welvivex.android.alarmiu.R
import com.google.android.material.button.MaterialButton

class MainActivity : AppCompatActivity() {

    companion object {
        // "setting" 파일: AddActivity가 alarmIndex 카운터와 마지막 선택 영상을 여기에 저장한다.
        lateinit var sp: SharedPreferences
        // AddActivity가 알람 추가/편집 후 호출하는 리스트 어댑터
        lateinit var mAdapter: AlarmAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        sp = getSharedPreferences("setting", MODE_PRIVATE)

        // youtube.db를 미리 열어, 첫 실행의 기본 영상 목록이 AddActivity 전에 채워지게 한다.
        YoutubeDB.getInstance(this)!!.openHelper.writableDatabase

        // 저장된 알람 리스트
        val alarmDAO = AlarmDB.getInstance(this)!!.alarmDAO()
        mAdapter = AlarmAdapter(this, alarmDAO.getAll().toMutableList())

        val recyclerView = findViewById<RecyclerView>(R.id.main_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter

        findViewById<MaterialButton>(R.id.main_btn_add).setOnClickListener {
            startActivity(Intent(this, AddActivity::class.java))
        }
    }
}
