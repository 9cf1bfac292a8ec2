/*
 * Drives the scan service's background paths with Robolectric shadows: the monitor toggle and the
 * alarms that follow it, the alert's trust actions, the boot receiver and its job, and memory
 * trimming. Each test connects Wi-Fi and launches the activity through the AppTest helpers. It
 * then does by hand what Android would do (fire an alarm, send a broadcast, hand over a started
 * service) and waits with idleUntil while the service's threads finish. As the asserts show,
 * notification id 1 is the foreground status and id 2 is the untrusted-device alert.
 */
package com.jaltalor.easywifialert

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.widget.ToggleButton
import com.jaltalor.easywifialert.receiver.BootReceiver
import com.jaltalor.easywifialert.receiver.NotificationActionReceiver
import com.jaltalor.easywifialert.service.BootService
import com.jaltalor.easywifialert.service.NetworkScanService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Jobs 4, 12, 13 and 15: monitoring, restart after boot, trust from the notification, low memory. */
class BackgroundTest : AppTest() {

	/**
	 * A shadow lets the test read the scheduled alarms and fire them itself; nothing fires on its
	 * own under Robolectric.
	 */
	private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
	private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

	/**
	 * The body text of a notification; an absent text becomes the string "null".
	 */
	private fun text(notification: Notification) = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

	/** Monitoring switched on from the toggle, and the scan that follows, run to its end. */
	private fun monitor(activity: MainActivity) {
		// The click only asks Android to start the service; deliverStartedService then hands that
		// start to the service.
		activity.findViewById<ToggleButton>(R.id.toggleMonitor).performClick()
		deliverStartedService()
		// The alert with id 2 appears only once the scan has found an untrusted device, so waiting
		// for it means the scan reached its end.
		idleUntil("the monitor scan") { !scanService.isRunning && notifications.activeNotifications.any { it.id == 2 } }
	}

	@Test
	fun monitorToggleSavesTheFlagRunsInTheForegroundSetsTheNextAlarmAndNotifiesUntrustedDevices() {
		connectWifi()
		// launch(grantLocation = false) grants nothing, so background location stays denied while
		// the first click is tried.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
		val activity = launch(grantLocation = false)
		val toggle = activity.findViewById<ToggleButton>(R.id.toggleMonitor)
		// monitoring needs background location: the toggle goes back off and nothing starts
		toggle.performClick()
		assertFalse(toggle.isChecked)
		assertNull(shadowOf(app).nextStartedService)

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
		// One neighbour that is not stored yet, so the monitor scan treats it as untrusted and
		// raises the alert.
		writeNeighbours("127.0.0.2 aa:bb:cc:00:00:02")
		// Taken before the scan so that it can bound the alarm time: with the default 5-minute
		// interval and before = 1000, the trigger must be at least 301000.
		val before = Calendar.getInstance().timeInMillis
		monitor(activity)

		idleUntil("the monitor flag saved") { runBlocking { db.networkDao().getNetwork("HomeNet") }?.IsMonitor == true }
		assertEquals(1, shadowOf(scanService).lastForegroundNotificationId)
		assertTrue(text(notifications.activeNotifications.single { it.id == 1 }.notification).startsWith("Status: Idle (Next scan at "))
		val alert = notifications.activeNotifications.single { it.id == 2 }.notification
		// Newlines are flattened because the alert may split IP and MAC over lines; the MAC shows
		// in upper case although the neighbour file has it in lower case.
		assertTrue(text(alert).replace("\n", " ").contains("Untrusted device found: IP: 127.0.0.2 MAC: AA:BB:CC:00:00:02"))
		assertEquals(listOf("TRUST IP", "TRUST MAC"), alert.actions.map { it.title.toString() })

		val alarm = alarms.peekNextScheduledAlarm()!!
		assertTrue(alarm.triggerAtTime in before + 5 * 60_000..Calendar.getInstance().timeInMillis + 5 * 60_000)
		// when the alarm goes off, Android starts the service, which scans the monitored network again
		alarms.fireAlarm(alarm)
		// Firing removes the one-shot alarm, so any alarm after this comes from the scan that the
		// firing started.
		assertTrue(alarms.scheduledAlarms.isEmpty())
		assertEquals(NetworkScanService::class.java.name, shadowOf(app).peekNextStartedService().component?.className)
		deliverStartedService()
		// A monitored scan ends by setting exactly one new alarm.
		idleUntil("the next alarm") { !scanService.isRunning && alarms.scheduledAlarms.size == 1 }

		// stopping the service from the menu during a scan ends monitoring: the scan sets no new alarm
		alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
		deliverStartedService()
		// last_scan_time changes as the interrupted scan winds down, which marks the point after
		// which it could still set an alarm.
		val lastScan = prefs.getLong("last_scan_time", 0)
		shadowOf(activity).clickMenuItem(R.id.action_modify_service)
		idleUntil("the scan to wind down") { prefs.getLong("last_scan_time", 0) != lastScan }
		// Leaves the service's threads time to set an alarm if they were going to, so that the
		// empty check means something.
		Thread.sleep(300)
		assertTrue(alarms.scheduledAlarms.isEmpty())
	}

	@Test
	fun trustActionOfTheNotificationStoresTheFlagAndCancelsIt() {
		connectWifi()
		val activity = launch()
		writeNeighbours("127.0.0.2 aa:bb:cc:00:00:02")
		monitor(activity)
		val actions = notifications.activeNotifications.single { it.id == 2 }.notification.actions

		// a broadcast that names no node changes nothing
		NotificationActionReceiver().onReceive(app, Intent(NotificationActionReceiver.TRUST_IP))
		actions.single { it.title == "TRUST MAC" }.actionIntent.send()
		// The TRUST MAC action sets only the MAC flag, which the next assert checks.
		idleUntil("the MAC trusted") { storedNodes().single().IsTrustedMAC }
		assertFalse(storedNodes().single().IsTrustedIP)
		idleUntil("the notification cancelled") { notifications.activeNotifications.none { it.id == 2 } }
	}

	@Test
	fun bootRestartsTheServiceInTheForegroundWhenItWasRunning() {
		val jobs = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
		// an action BootReceiver does not handle queues nothing
		BootReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
		assertTrue(jobs.allPendingJobs.isEmpty())

		// The flag that marks the service as running, which the boot path reads.
		prefs.edit().putBoolean(app.getString(R.string.pref_key_was_running), true).commit()
		app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
		// The receiver queues its work as a job for BootService instead of starting the scan
		// service itself.
		idleUntil("the boot job") { jobs.allPendingJobs.isNotEmpty() }
		assertEquals(BootService::class.java.name, jobs.allPendingJobs.single().service.className)

		// the host runs the queued job
		val bootService = Robolectric.buildService(BootService::class.java).create().get()
		// onHandleWork is not public, so reflection runs the job as the job service would.
		BootService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
			.apply { isAccessible = true }.invoke(bootService, Intent(Intent.ACTION_BOOT_COMPLETED))
		val start = shadowOf(app).nextStartedService
		// The start carries fromBoot, which tells the service that this start comes from the boot
		// path.
		assertTrue(start.getBooleanExtra("fromBoot", false))
		scanService.onStartCommand(start, 0, 1)
		// Started from boot, the service goes to the foreground showing a plain idle status, with
		// no next-scan time in it.
		assertEquals("Status: Idle", text(shadowOf(scanService).lastForegroundNotification))
	}

	@Test
	fun lowMemorySetsTheResetAlarmAndStopsTheService() {
		// a level that is not low memory changes nothing
		scanService.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
		assertNull(alarms.peekNextScheduledAlarm())
		assertFalse(shadowOf(scanService).isStoppedBySelf)

		// TRIM_MEMORY_RUNNING_LOW counts as low memory: the service sets an alarm to restart it
		// and then stops itself.
		scanService.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
		// The alarm's PendingIntent is a broadcast with action "servicerestart" aimed at
		// BootReceiver.
		val reset = shadowOf(alarms.peekNextScheduledAlarm()!!.operation)
		assertTrue(reset.isBroadcast)
		assertEquals("servicerestart", reset.savedIntent.action)
		assertEquals(BootReceiver::class.java.name, reset.savedIntent.component?.className)
		assertTrue(shadowOf(scanService).isStoppedBySelf)
	}

	@Test
	fun nextScanAlarmFollowsTheIntervalSetting() {
		val manager = ServiceAlarmManager.getInstance(app)
		// A null setting leaves the preference unset, so the default of 5 minutes applies; "15"
		// then gives 15 minutes.
		for ((setting, minutes) in listOf(null to 5, "15" to 15)) {
			if (setting != null) prefs.edit().putString(app.getString(R.string.pref_key_service_interval), setting).commit()
			val before = Calendar.getInstance().timeInMillis
			val time = manager.setAlarm()
			// setAlarm returns the trigger time, so the time must fall between the start and the
			// end of the call plus the interval.
			assertTrue(time in before + minutes * 60_000..Calendar.getInstance().timeInMillis + minutes * 60_000)
			// single() holds on the second pass too, because setting an alarm for the same
			// PendingIntent replaces the earlier one.
			assertEquals(time, alarms.scheduledAlarms.single().triggerAtTime)
		}
		// cancelAlarm removes the pending alarm, so the list ends empty.
		manager.cancelAlarm()
		assertTrue(alarms.scheduledAlarms.isEmpty())
	}
}
