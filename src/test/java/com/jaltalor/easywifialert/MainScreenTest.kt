/*
 * Runs the main screen as a user would see it: this device's row, the Wi-Fi network and the
 * controls that depend on it, manual scans of a stub neighbour table, the settings screen, the
 * menu item that starts and stops the service, and the location permission flow at first start.
 * The AppTest helpers connect Wi-Fi, launch the activity and feed the service the starts that the
 * app asks for. Each test waits with idleUntil on the screen or the database, since scans and
 * network changes finish on other threads.
 */
package com.jaltalor.easywifialert

import android.Manifest
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import com.jaltalor.easywifialert.service.NetworkScanService
import com.jaltalor.easywifialert.views.settings.SettingsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** Jobs 1, 2, 3, 10, 11 and 14: the main screen, the network, scanning, settings, the service, permission. */
class MainScreenTest : AppTest() {

	/**
	 * The text of a TextView in the activity, as a String, so it compares with plain literals.
	 */
	private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

	@Test
	fun startShowsThisDeviceTheNetworkControlsAndAnEmptyList() {
		connectWifi()
		val activity = launch()

		val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
		// By the time the screen is up, the app has made its three notification channels: silent,
		// normal and reboot.
		assertEquals(setOf("easywifialert silent", "easywifialert", "easywifialert reboot"), channels.toSet())
		assertEquals("Easy WiFi Alert", activity.findViewById<Toolbar>(R.id.app_toolbar).title)
		// The device's own row is named after Build.MODEL and shows the IP set by connectWifi.
		assertEquals("NAME: ${Build.MODEL}", text(activity, R.id.host_name))
		assertEquals("IP: 127.0.0.1 (this device)", text(activity, R.id.ip_address))
		// The MAC and vendor rows show only when the host has a wlan0 address file, so the assert
		// follows the machine that runs the test.
		val hasMac = File("/sys/class/net/wlan0/address").exists()
		assertEquals(hasMac, activity.findViewById<View>(R.id.mac_address).visibility == View.VISIBLE)
		assertEquals(hasMac, activity.findViewById<View>(R.id.vendor_name).visibility == View.VISIBLE)
		assertEquals("HomeNet", text(activity, R.id.network_text))
		assertTrue(activity.findViewById<Button>(R.id.scan_button).isEnabled)
		assertTrue(activity.findViewById<ToggleButton>(R.id.toggleMonitor).isEnabled)
		// The list is empty because the database is cleared before each test, so the empty view
		// shows.
		assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
	}

	@Test
	fun wifiNetworkIsStoredAndShownWhileValid() {
		connectWifi()
		val activity = launch()
		val controls = listOf(activity.findViewById<View>(R.id.scan_button), activity.findViewById(R.id.toggleMonitor))
		// Connecting stores the network under its SSID.
		assertEquals(listOf("HomeNet"), runBlocking { db.networkDao().getAllNetworks() }.map { it.Name })

		// the placeholder BSSID that Android reports when it withholds the connection counts as no network
		connectWifi(bssid = "02:00:00:00:00:00", shown = "N/A")
		idleUntil("N/A shown") { text(activity, R.id.network_text) == "N/A" }
		// With no valid network the Scan button and the monitor toggle are both disabled.
		assertTrue(controls.none { it.isEnabled })

		connectWifi()
		idleUntil("HomeNet shown") { text(activity, R.id.network_text) == "HomeNet" }
		assertTrue(controls.all { it.isEnabled })
		// Reconnecting to the same SSID reuses the stored network instead of adding a second one.
		assertEquals(1, runBlocking { db.networkDao().getAllNetworks() }.size)

		lostWifi()
		// Losing the connection marks the network invalid, and the screen goes back to "N/A".
		idleUntil("N/A shown") { text(activity, R.id.network_text) == "N/A" }
		assertTrue(controls.none { it.isEnabled })
	}

	@Test
	fun scanListsTheNeighboursAliveFirstAndMarksAMissingOneOffline() {
		connectWifi()
		val activity = launch()
		// a failed entry has no hardware address, and a router's carries a flag after it
		writeNeighbours("127.0.0.2 aa:bb:cc:00:00:02", "127.0.0.3 aa:bb:cc:00:00:03 router", "127.0.0.4", "not-an-ip aa:bb:cc:00:00:09")
		scan(activity)

		idleUntil("two cards") { cards(activity).size == 2 }
		// Only the two lines with an IPv4 address and a MAC are stored; the line with no MAC and
		// the one with a bad address are skipped.
		assertEquals(listOf("127.0.0.2", "127.0.0.3"), storedNodes().mapNotNull { it.IpAddress }.sorted())
		// The header counts alive nodes over listed nodes, here 2 of 2.
		assertTrue(texts(activity.findViewById(R.id.recycler_view)).contains("Active (2/2)"))
		assertTrue(cards(activity)[0].containsAll(listOf("IP: 127.0.0.2  (PING OK)", "NAME:  printer.lan", "MAC:  aa:bb:cc:00:00:02")))
		// The "NAME:" texts do not come from the neighbour file, which holds only IPs and MACs.
		assertTrue(cards(activity)[1].containsAll(listOf("NAME:  laptop.lan", "MAC:  aa:bb:cc:00:00:03")))
		assertTrue(text(activity, R.id.lastScan_textView).startsWith("Last scan: "))

		writeNeighbours("127.0.0.3 aa:bb:cc:00:00:03")
		scan(activity)
		idleUntil("one alive, one offline") { texts(activity.findViewById(R.id.recycler_view)).contains("Active (1/2)") }
		assertEquals("IP: 127.0.0.3  (PING OK)", cards(activity)[0][0])
		assertEquals("IP: 127.0.0.2  (OFFLINE)", cards(activity)[1][0])
		assertEquals(2, storedNodes().size)
	}

	@Test
	fun stopButtonEndsARunningScan() {
		connectWifi()
		val activity = launch()
		val button = activity.findViewById<Button>(R.id.scan_button)
		button.performClick()
		deliverStartedService()
		// While a scan runs, the Scan button reads "Stop".
		assertEquals("Stop", button.text.toString())
		// a second start, such as the alarm's, leaves the running scan alone
		scanService.onStartCommand(NetworkScanService.getStartIntent(app), 0, 2)
		assertTrue(scanService.isRunning)

		button.performClick()
		// Pressing Stop clears isRunning at once, before the scan's threads have finished.
		assertFalse(scanService.isRunning)
		assertEquals("Stopping the scan…", text(activity, R.id.progress_text))
		// The button comes back as "Scan", enabled, only once the scan has wound down.
		idleUntil("the scan button back") { button.text.toString() == "Scan" && button.isEnabled }
	}

	@Test
	fun settingsOpenFromTheMenuWithTheValuesTheServiceReads() {
		connectWifi()
		val activity = launch()
		shadowOf(activity).clickMenuItem(R.id.action_settings)
		val intent = shadowOf(activity).nextStartedActivity
		assertEquals(SettingsActivity::class.java.name, intent.component?.className)

		val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
		val screen = settings.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
		val interval = screen.findPreference<ListPreference>(app.getString(R.string.pref_key_service_interval))!!
		// The default interval is "5", which matches the 5 minutes that the alarm uses when no
		// value is stored.
		assertEquals("5", interval.value)
		interval.value = "15"
		// Changing the preference writes straight to the default shared preferences, where the
		// service reads it.
		assertEquals("15", prefs.getString(app.getString(R.string.pref_key_service_interval), null))
		assertTrue(screen.findPreference<CheckBoxPreference>(app.getString(R.string.pref_key_alert_sound))!!.isChecked)
		// Alert sound is on and vibrate is off by default.
		assertFalse(screen.findPreference<CheckBoxPreference>(app.getString(R.string.pref_key_alert_vibrate))!!.isChecked)
		assertTrue(texts(settings.window.decorView).containsAll(listOf("Settings", "Scan interval (minutes)", "Alert sound", "Vibrate")))
	}

	@Test
	fun serviceMenuItemStartsAndStopsTheServiceAndFollowsItsState() {
		connectWifi()
		val activity = launch()
		val menu = activity.findViewById<Toolbar>(R.id.app_toolbar).menu
		// The menu title is set when the menu opens, so it is opened again after each change to
		// pick up the service state.
		activity.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
		assertEquals("Start Service", menu.findItem(R.id.action_modify_service).title)

		shadowOf(activity).clickMenuItem(R.id.action_modify_service)
		deliverStartedService()
		idleUntil("the service alive") { activity.serviceIsAlive }
		activity.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
		assertEquals("Stop Service", menu.findItem(R.id.action_modify_service).title)

		shadowOf(activity).clickMenuItem(R.id.action_modify_service)
		idleUntil("the service stopped") { !activity.serviceIsAlive }
		// The menu item stops the service with stopSelf, not with a stop from outside.
		assertTrue(shadowOf(scanService).isStoppedBySelf)
		activity.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
		assertEquals("Start Service", menu.findItem(R.id.action_modify_service).title)
	}

	@Test
	fun firstStartAsksForLocationThenRefreshesTheNetworkAndOffersTheVendorUpdate() {
		// without location Android withholds the network's name
		connectWifi(bssid = "02:00:00:00:00:00", shown = "N/A")
		val activity = launch(grantLocation = false, vendorPromptAnswered = false)
		// With location not granted, the launch asks for fine location.
		val request = shadowOf(activity).lastRequestedPermission
		assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
		// The vendor prompt waits until the location request has been answered.
		assertNull(activity.supportFragmentManager.findFragmentByTag("ConfirmUpdateFragment"))

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
		// Robolectric does not answer the request, so the result is delivered by hand after the
		// grant.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
		// Once location is granted Android reveals the real BSSID, so the network shows by its
		// name.
		connectWifi()
		idleUntil("HomeNet shown") { text(activity, R.id.network_text) == "HomeNet" }
		dialog(activity, "ConfirmUpdateFragment")
	}

	@Test
	fun locationRationaleLeadsToTheRequestAndARefusalStillLeadsToTheVendorPrompt() {
		shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
		// With a rationale due, the app shows the rationale dialog first and asks for nothing yet.
		val activity = launch(grantLocation = false, vendorPromptAnswered = false)
		val rationale = ShadowAlertDialog.getLatestAlertDialog()
		assertEquals(app.getString(R.string.permission_rationale), shadowOf(rationale).message.toString())
		assertNull(shadowOf(activity).lastRequestedPermission)

		// Confirming the rationale leads to the actual permission request.
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		idleUntil("the permission request") { shadowOf(activity).lastRequestedPermission != null }
		val request = shadowOf(activity).lastRequestedPermission
		// Even a refusal leads on to the vendor update prompt.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
		dialog(activity, "ConfirmUpdateFragment")
	}
}
