package com.welvivex.android.alarmiu.Activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.TimePicker
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.welvivex.android.alarmiu.DB.AlarmDAO
import com.welvivex.android.alarmiu.DB.AlarmDB
import com.welvivex.android.alarmiu.DB.YoutubeDB
import com.welvivex.android.alarmiu.R
import com.welvivex.android.alarmiu.YoutubeItem
import com.welvivex.orroid.alarmtemplate.AlarmItem
import com.google.android.material.button.MaterialButton

import java.util.Calendar

class AddActivity : AppCompatActivity() {

    // Database 관련 Property
    private lateinit var alarmDAO : AlarmDAO

    // 현재 유효한 선택된 Youtube Item
    // 설정 선택시 여기에 overwrite
    private var selectedYoutube : YoutubeItem? = null

    private var editIndex = 0
    private var isEditMode = false

    private lateinit var originAlarm : AlarmItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add)

        // 상태바 색 변경
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Together with clearing the translucent flag, this lets statusBarColor below take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.gray)


        // 현재 Activity에서 필요한 Database
        val db = AlarmDB.getInstance(this)!!
        alarmDAO = db.alarmDAO()

        val youtubeDB = YoutubeDB.getInstance(this)!!
        val youtubeDAO = youtubeDB.youtubeDAO()

        val youtubeList = youtubeDAO.getAll()

        // 가장 최근에 선택된 YoutubeItem
        // Initialize AutoCompleteTextView
        val sp = getSharedPreferences("setting", MODE_PRIVATE)
        // Null until some alarm has been confirmed; then the field starts empty and nothing is
        // selected.
        val lastSelectedId = sp.getString("lastSelectedYoutubeID", null)
          if (lastSelectedId == null) {
            selectedYoutube = null
        } else {
            selectedYoutube = youtubeDAO.getYoutubeById(lastSelectedId)
            val searchAutoComplete = findViewById<AutoCompleteTextView>(R.id.add_autoComplete)
            searchAutoComplete.setText(selectedYoutube!!.title)
        }

        // 요일 체크 버튼 리스너
        var isSunToggleOn = false
        // These locals are captured by the toggle listener, which updates them, and by the confirm
        // listener, which reads them into the new AlarmItem.
        var isMonToggleOn = false
        var isTueToggleOn = false
        var isWedToggleOn = false
        var isThuToggleOn = false
        var isFriToggleOn = false
        var isSatToggleOn = false


        // editAlarm을 통해 entry됬는지 intent로 확인, 편집 모드인지 구분한다.
        isEditMode = intent.getBooleanExtra("editMode", false)
        // 만약 편집 모드라면
        // >>> UI Components를 편집 모드에 맞게 만들어야함.
        if (isEditMode){
            // Falls back to -1 when the caller sent no index.
            editIndex = intent.getIntExtra("alarmIndex", -1)
            originAlarm = alarmDAO.getAlarm(editIndex)

            // Seed the day flags from the stored alarm, so days the user leaves untouched keep
            // their saved state when confirmed.
            isSunToggleOn = originAlarm.isSundayOn()
            isMonToggleOn = originAlarm.isMondayOn()
            isTueToggleOn = originAlarm.isTuesdayOn()
            isWedToggleOn = originAlarm.isWednesdayOn()
            isThuToggleOn = originAlarm.isThursdayOn()
            isFriToggleOn = originAlarm.isFridayOn()
            isSatToggleOn = originAlarm.isSaturdayOn()



            // Day of week toggle btn
            findViewById<ToggleButton>(R.id.toggleSun).isChecked = originAlarm.isSundayOn()
            findViewById<ToggleButton>(R.id.toggleMon).isChecked = originAlarm.isMondayOn()
            findViewById<ToggleButton>(R.id.toggleTue).isChecked = originAlarm.isTuesdayOn()
            findViewById<ToggleButton>(R.id.toggleWed).isChecked = originAlarm.isWednesdayOn()
            findViewById<ToggleButton>(R.id.toggleThu).isChecked = originAlarm.isThursdayOn()
            findViewById<ToggleButton>(R.id.toggleFri).isChecked = originAlarm.isFridayOn()
            findViewById<ToggleButton>(R.id.toggleSat).isChecked = originAlarm.isSaturdayOn()

            // Debug output of the seven stored day flags, Sunday through Saturday.
            Log.d("test",
                "${originAlarm.isSundayOn()}" +
                        "${originAlarm.isMondayOn()}" +
                        "${originAlarm.isTuesdayOn()}" +
                        "${originAlarm.isWednesdayOn()}" +
                        "${originAlarm.isThursdayOn()}" +
                        "${originAlarm.isFridayOn()}" +
                        "${originAlarm.isSaturdayOn()}"
            )

            // Old alarm
            selectedYoutube = youtubeDAO.getYoutubeById(originAlarm.getYoutubeId())
            // Passing false sets the text without filtering, so the dropdown does not open on
            // load.
            findViewById<AutoCompleteTextView>(R.id.add_autoComplete).setText(selectedYoutube!!.title, false)

            findViewById<TimePicker>(R.id.add_timePicker).hour = originAlarm.getAlarmCalendar().get(Calendar.HOUR_OF_DAY)
            findViewById<TimePicker>(R.id.add_timePicker).minute = originAlarm.getAlarmCalendar().get(Calendar.MINUTE)
        }

        // Autocomplete 생성
        val titleList = mutableListOf<String>()
        for (i in youtubeList) {
            titleList.add(i.title)
        }
        val adapter = ArrayAdapter(
            this,
            R.layout.dropdown_item,
            titleList.toList()
        )
        findViewById<AutoCompleteTextView>(R.id.add_autoComplete).setAdapter(adapter)

        // Autocomplete item 선택 리스너
        findViewById<AutoCompleteTextView>(R.id.add_autoComplete).setOnItemClickListener(
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position : Int, id : Long) {
                    // The position is in the shown list, which a restored title may have narrowed,
                    // so the clicked title is looked up in the titles taken from youtubeList.
                    selectedYoutube = youtubeList[titleList.indexOf(adapter.getItem(position))]
                }
            }
        )

        // 입력 방지를 위해
        findViewById<AutoCompleteTextView>(R.id.add_autoComplete).keyListener = null



        // 현재 Activity에서 필요한 모든 Button 클릭 리스너
        val btnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                when(v.id) {
                    R.id.add_btn_cancel -> {
                        // 아무 작업 없이 Activity 끝냄.
                        finish()
                    }
                    R.id.add_btn_confirm -> {
                        // 입력값을 토대로 알람 추가
                        // 설정된 알람을 추가

                        // selectedYoutube Null일때 process
                        // 입력값 없을 때의 경고문
                        if (selectedYoutube == null) {
                            Toast.makeText(
                                this@AddActivity,
                                getString(R.string.noSelectedYoutube),
                                Toast.LENGTH_LONG).show()
                            // Returning here keeps the activity open so the user can pick a video.
                            return
                        }

                        // alarmTime 설정
                        val alarmTime = Calendar.getInstance()

                        val hour:Int = findViewById<TimePicker>(R.id.add_timePicker).hour
                        alarmTime.set(Calendar.HOUR_OF_DAY, hour)

                        val minute:Int = findViewById<TimePicker>(R.id.add_timePicker).minute
                        alarmTime.set(Calendar.MINUTE, minute)

                        // Calendar.getInstance() carries the current seconds and millis, so they
                        // are cleared to make the alarm fire at the start of the chosen minute.
                        alarmTime.set(Calendar.SECOND, 0)
                        alarmTime.set(Calendar.MILLISECOND, 0)


                        val curTime = Calendar.getInstance()
                        val curTimeInMillis = curTime.timeInMillis

                        // 알람 예약 시간이 현재 시간 이전이라면, 다음날로 넘겨줌.
                        // >>> 사용자 편의성을 위함.
                        while(curTimeInMillis > alarmTime.timeInMillis) {
                            Log.d("test", "curTime > alarmTime")
                            alarmTime.add(Calendar.DATE, 1)
                        }

                        val newAlarm = AlarmItem(
                            alarmTime,
                            isSunToggleOn,
                            isMonToggleOn,
                            isTueToggleOn,
                            isWedToggleOn,
                            isThuToggleOn,
                            isFriToggleOn,
                            isSatToggleOn,
                            selectedYoutube!!.id
                        )

                        // Insert or edit
                        if (isEditMode) {
                            // edit mode
                        editAlarm(newAlarm)
                        } else {
                            // A new alarm gets a fresh index from the counter; edit mode reuses
                            // editIndex instead.
                            insertAlarm(newAlarm)
                        }

                        // Written only after a successful confirm, so the next open preselects
                        // this video.
                        sp.edit().apply {
                            putString("lastSelectedYoutubeID", selectedYoutube!!.id)
                            apply()
                        }
                        finish()
                    }
                }
            }
        }

        // 모든 토글버튼에 대한 리스너
        val toggleButtonListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val toggleBtn = v as ToggleButton
                when(toggleBtn.id) {
                    R.id.toggleSun -> isSunToggleOn = toggleBtn.isChecked
                    R.id.toggleMon -> isMonToggleOn = toggleBtn.isChecked
                    R.id.toggleTue -> isTueToggleOn = toggleBtn.isChecked
                    R.id.toggleWed -> isWedToggleOn = toggleBtn.isChecked
                    R.id.toggleThu -> isThuToggleOn = toggleBtn.isChecked
                    R.id.toggleFri -> isFriToggleOn = toggleBtn.isChecked
                    R.id.toggleSat -> isSatToggleOn = toggleBtn.isChecked
                }
            }
        }

        findViewById<ImageButton>(R.id.add_btn_cancel).setOnClickListener(btnClickListener)

        findViewById<MaterialButton>(R.id.add_btn_confirm).setOnClickListener(btnClickListener)

        findViewById<ToggleButton>(R.id.toggleSun).setOnClickListener(toggleButtonListener)
        findViewById<ToggleButton>(R.id.toggleMon).setOnClickListener(toggleButtonListener)
        findViewById<ToggleButton>(R.id.toggleTue).setOnClickListener(toggleButtonListener)
        findViewById<ToggleButton>(R.id.toggleWed).setOnClickListener(toggleButtonListener)
        findViewById<ToggleButton>(R.id.toggleThu).setOnClickListener(toggleButtonListener)
        findViewById<ToggleButton>(R.id.toggleFri).setOnClickListener(toggleButtonListener)
        findViewById<ToggleButton>(R.id.toggleSat).setOnClickListener(toggleButtonListener)
    }

    private fun insertAlarm(alarmItem: AlarmItem) {

        // index값을 넣어주고
        // Preferences로 부터 값을 읽고 + 1만큼 증가시켜준다 >>> Unique한 성질을 이용해서 PK를 구성하기 위해
        alarmItem.setAlarmIndex(MainActivity.sp.getInt("alarmIndex", 0))
        MainActivity.sp.edit().apply {
            putInt("alarmIndex", alarmItem.getAlarmIndex() + 1)
            apply()
        }

        // 리스트 추가 및, 데이터 베이스에 마지막 항목으로 추가.
        MainActivity.mAdapter.addAlarm(alarmItem)
    }

    private fun editAlarm(alarmItem: AlarmItem) {
        originAlarm = alarmItem
        // Keeps the index of the alarm being edited, so the adapter updates that record instead of
        // adding a new one.
        originAlarm.setAlarmIndex(editIndex)
        MainActivity.mAdapter.editAlarm(alarmItem)
    }
}
