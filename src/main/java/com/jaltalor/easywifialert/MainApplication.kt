/*
 * Application entry point that stores itself in a static instance, starts the NetworkInfoManager
 * and ServiceAlarmManager singletons with this application, and registers three notification
 * channels at low, default and high importance. Only onCreate assigns instance, so reading it
 * before onCreate has run throws UninitializedPropertyAccessException.
 */
package com.jaltalor.easywifialert

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

class MainApplication : Application() {
	override fun onCreate() {
		super.onCreate()
		instance = this
		NetworkInfoManager.getInstance(this)
		ServiceAlarmManager.getInstance(this)
		createNotificationChannel()
	}

	private fun createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val notificationManager = getSystemService(
				NotificationManager::class.java)
			// Notifications must be posted with these exact channel id strings to land in these
			// channels.
			var channel = NotificationChannel("easywifialert silent",
				"Silent Notifications",
				NotificationManager.IMPORTANCE_LOW)
			channel.description = channel.name.toString()
			// Running this on every launch is allowed: for an id that already exists, Android
			// keeps the user's importance setting and only updates the name and description.
			notificationManager.createNotificationChannel(channel)
			// Channel for regular notifications
			channel = NotificationChannel("easywifialert",
				"Notifications",
				NotificationManager.IMPORTANCE_DEFAULT)
			channel.description = channel.name.toString()
			notificationManager.createNotificationChannel(channel)
			// Channel for reboot notifications
			channel = NotificationChannel("easywifialert reboot",
				"Reboot Notifications",
				NotificationManager.IMPORTANCE_HIGH)
			channel.description = channel.name.toString()
			notificationManager.createNotificationChannel(channel)
		}
	}

	companion object {
		lateinit var instance: MainApplication
			private set
	}
}
