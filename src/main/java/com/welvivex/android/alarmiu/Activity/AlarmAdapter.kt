/*
 * Backs the main screen's alarm list and keeps three things in step on every change: the Alarms
 * table (through the DAO), the in-memory list the RecyclerView draws, and the AlarmManager
 * schedule. Binding a row wires three inputs: its switch turns the alarm on or off, a tap reopens
 * it for editing, and a long press deletes it. The addAlarm and editAlarm methods are called from
 * outside the adapter; each stores the item first, then updates the list and notifies, then
 * schedules. Every schedule and cancel builds its PendingIntent through pendingIntent, so one
 * alarm index always maps to one broadcast.
 */
package com.welvivex.android.alarmiu.Activity

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvivex.android.alarmiu.DB.AlarmDB
import com.welvivex.android.alarmiu.DB.YoutubeDB
import com.welvivex.android.alarmiu.R
import com.welvivex.android.alarmiu.Receiver.AlarmReceiver
import com.welvivex.orroid.alarmtemplate.AlarmItem

import java.text.SimpleDateFormat
import java.util.Locale

class AlarmAdapter(private val context: Context, private val alarmList: MutableList<AlarmItem>) :
    RecyclerView.Adapter<AlarmAdapter.ViewHolder>() {

    /**
     * The !! throws a NullPointerException during construction if either database getInstance
     * returns null.
     */
    private val alarmDAO = AlarmDB.getInstance(context)!!.alarmDAO()
    private val youtubeDAO = YoutubeDB.getInstance(context)!!.youtubeDAO()
    private val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.item_time)
        val days: TextView = view.findViewById(R.id.item_days)
        val title: TextView = view.findViewById(R.id.item_title)
        val switch: Switch = view.findViewById(R.id.item_switch)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_alarm, parent, false))

    override fun getItemCount() = alarmList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val alarm = alarmList[position]
        // Locale.US keeps ASCII digits, and HH gives a 24-hour clock, so 7:30 PM shows as "19:30".
        holder.time.text = SimpleDateFormat("HH:mm", Locale.US).format(alarm.alarmCalendar.time)

        // 선택된 요일만 표시 (일요일부터)
        val days = listOf(
            alarm.isSundayOn to R.string.sun, alarm.isMondayOn to R.string.mon, alarm.isTuesdayOn to R.string.tue,
            alarm.isWednesdayOn to R.string.wed, alarm.isThursdayOn to R.string.thu, alarm.isFridayOn to R.string.fri,
            alarm.isSaturdayOn to R.string.sat
        )
        // Keeps only the chosen days, in Sunday-first order, and joins their labels with spaces;
        // Monday and Wednesday give "Mon Wed". An alarm with no chosen day (a one-time alarm) gets
        // empty text.
        holder.days.text = days.filter { it.first }.joinToString(" ") { context.getString(it.second) }
        holder.title.text = youtubeDAO.getYoutubeTitle(alarm.youtubeId)

        // 재사용된 뷰의 리스너가 isChecked 설정으로 불리지 않도록 먼저 해제
        holder.switch.setOnCheckedChangeListener(null)
        holder.switch.isChecked = alarm.isOn
        // The listener captures this row's alarm object and changes it in place, so the list
        // entry, the stored flag and the schedule all agree.
        holder.switch.setOnCheckedChangeListener { _, isChecked ->
            alarm.isOn = isChecked
            alarmDAO.turnAlarm(alarm.alarmIndex, isChecked)
            // Turning the alarm on schedules its stored calendar time as it is; nothing here moves
            // a past time forward.
            if (isChecked) schedule(alarm) else cancel(alarm)
        }

        // 탭: 편집 모드로 AddActivity 열기
        holder.itemView.setOnClickListener {
            val intent = Intent(context, AddActivity::class.java)
            intent.putExtra("editMode", true)
            intent.putExtra("alarmIndex", alarm.alarmIndex)
            context.startActivity(intent)
        }

        // 길게 누르기: 삭제
        holder.itemView.setOnLongClickListener {
            // The row is looked up again with indexOf rather than using position, because position
            // was captured at bind time and can be stale after earlier removals.
            alarmDAO.delete(alarm)
            cancel(alarm)
            val index = alarmList.indexOf(alarm)
            alarmList.removeAt(index)
            notifyItemRemoved(index)
            true
        }
    }

    fun addAlarm(alarmItem: AlarmItem) {
        alarmDAO.insert(alarmItem)
        alarmList.add(alarmItem)
        // The item was appended, so its position is the last index.
        notifyItemInserted(alarmList.size - 1)
        schedule(alarmItem)
    }

    fun editAlarm(alarmItem: AlarmItem) {
        alarmDAO.updateAlarm(alarmItem)
        // Matches by alarmIndex rather than by object, because the edited item is a new object. If
        // no row has that index, indexOfFirst returns -1 and the assignment throws.
        val index = alarmList.indexOfFirst { it.alarmIndex == alarmItem.alarmIndex }
        alarmList[index] = alarmItem
        notifyItemChanged(index)
        // The request code is the same as before, so this replaces the earlier pending alarm for
        // this index instead of adding a second one.
        schedule(alarmItem)
    }

    // Receiver들과 같은 extra key와 request code: 같은 알람은 같은 PendingIntent
    private fun pendingIntent(alarmItem: AlarmItem): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("alarmIndex", alarmItem.alarmIndex)
        // Intent extras do not count toward PendingIntent matching, so the request code alone
        // tells alarms apart; for example, alarm 1 uses request code 1.
        return PendingIntent.getBroadcast(context, alarmItem.alarmIndex, intent, 0)
    }

    private fun schedule(alarmItem: AlarmItem) {
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; the exact, idle-allowed
        // call can still fire while the device is dozing.
        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmItem.alarmCalendar.timeInMillis, pendingIntent(alarmItem))
    }

    private fun cancel(alarmItem: AlarmItem) {
        alarmMgr.cancel(pendingIntent(alarmItem))
    }
}
