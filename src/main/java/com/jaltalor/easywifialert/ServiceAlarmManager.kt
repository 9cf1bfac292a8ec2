/*
 * Schedules NetworkScanService to start through an alarm-clock alarm, or schedules a broadcast to
 * BootReceiver with action "servicerestart". Both times come from getFutureTime, which reads the
 * interval preference. The two pending intents are built once per instance and reused, so setting
 * an alarm again replaces the earlier one for the same intent. The companion hands out a single
 * shared instance through getInstance(application).
 */
package com.jaltalor.easywifialert

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Debug
import androidx.preference.PreferenceManager
import com.jaltalor.easywifialert.receiver.BootReceiver
import com.jaltalor.easywifialert.service.NetworkScanService
import java.util.Calendar

class ServiceAlarmManager(private val application: Application){

	private val sharedPref = PreferenceManager.getDefaultSharedPreferences(application)
	private val alarm = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
	private var alarmIntent: Intent = Intent(application, NetworkScanService::class.java)
	private var alarmPendingIntent: PendingIntent = PendingIntent.getService(application, 0, alarmIntent, 0)

	private val resetIntent = Intent(application, BootReceiver::class.java).apply {
		action = "servicerestart"
	}
	private val resetPendingIntent = PendingIntent.getBroadcast(application, 0, resetIntent, 0)


	/**
	 * Returns the trigger time in epoch milliseconds; the pending intent is also passed as the
	 * alarm's show intent.
	 */
	fun setAlarm(): Long {
		cancelAlarm()
		val time = getFutureTime()
		val info = AlarmManager.AlarmClockInfo(time, alarmPendingIntent)
		alarm.setAlarmClock(info, alarmPendingIntent)
		return time
	}

	/**
	 * cancelAlarm cancels only the scan intent, so any pending scan is dropped before the restart
	 * broadcast is scheduled.
	 */
	fun setResetAlarm(){
		cancelAlarm()
		val info = AlarmManager.AlarmClockInfo(getFutureTime(), resetPendingIntent)
		alarm.setAlarmClock(info, resetPendingIntent)
	}

	private fun getFutureTime(): Long{
		// The preference holds a count of units as a string, "5" by default; with no debugger
		// attached, 5 gives 5 × 60 × 1000 = 300000 ms ahead, or 50 s with one attached.
		val interval = sharedPref.getString(application.getString(R.string.pref_key_service_interval), "5")!!.toInt()
		val seconds = if(Debug.isDebuggerConnected()) 10 else 60
		return Calendar.getInstance().timeInMillis + (seconds * 1_000 * interval)
	}

	fun cancelAlarm(){
		alarm.cancel(alarmPendingIntent)
	}

	companion object : SingletonHolder<ServiceAlarmManager, Application>(::ServiceAlarmManager){
		val TAG = ServiceAlarmManager::class.java.simpleName
	}
}
