package com.jaltalor.easywifialert

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.easywifialert.datalayer.AppDatabase
import com.jaltalor.easywifialert.datalayer.DatabaseDAL
import com.jaltalor.easywifialert.model.CurrentNode
import com.jaltalor.easywifialert.model.NetworkNode
import com.jaltalor.easywifialert.service.NetworkScanService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.net.InetAddress
import java.time.Duration

/**
 * The app as Android runs it: the manifest's MainApplication, with the host's part (Wi-Fi, binding and
 * starting the scan service) done here. Each test is a new process: the per-process singletons are
 * dropped after it and the database starts empty.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
	protected val app: MainApplication get() = RuntimeEnvironment.getApplication() as MainApplication
	protected val db: AppDatabase get() = AppDatabase.getInstance(app)
	protected val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

	private var service: NetworkScanService? = null
	private val activities = mutableListOf<ActivityController<*>>()

	/** The scan service that binding hands out; made on first use. */
	protected val scanService: NetworkScanService
		get() = service ?: Robolectric.buildService(NetworkScanService::class.java).create().get().also {
			shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, NetworkScanService::class.java), it.onBind(null))
			service = it
		}

	@Before
	fun emptyDatabase() = runBlocking(Dispatchers.IO) { db.clearAllTables() }

	@After
	fun endProcess() {
		idleUntil("background work to end") { service?.isRunning != true }
		activities.forEach { it.pause().stop().destroy() }
		reset(NetworkInfoManager, ::NetworkInfoManager)
		reset(ServiceAlarmManager, ::ServiceAlarmManager)
		File(System.getenv("IP_NEIGHBOUR_FILE")).delete()
	}

	private fun reset(holder: SingletonHolder<*, Application>, creator: (Application) -> Any) {
		for ((name, value) in listOf("instance" to null, "creator" to creator)) {
			SingletonHolder::class.java.getDeclaredField(name).apply { isAccessible = true }.set(holder, value)
		}
	}

	/** Runs the main looper (and the clock) until [done] holds, while background threads work. */
	protected fun idleUntil(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) {
		val end = System.currentTimeMillis() + timeoutMs
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
			if (done()) return
			if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
			Thread.sleep(10)
		}
	}

	/** Android's part of a Wi-Fi connection on a loopback /24, then the callbacks the app registered. */
	protected fun connectWifi(ssid: String = "HomeNet", bssid: String = "02:11:22:33:44:55", shown: String = ssid, deviceIp: String = "127.0.0.1") {
		val info = ShadowWifiInfo.newInstance()
		shadowOf(info).setSSID(ssid)
		shadowOf(info).setBSSID(bssid)
		shadowOf(info).setInetAddress(InetAddress.getByName(deviceIp))
		shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
		val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		val network = cm.activeNetwork!!
		val caps = ShadowNetworkCapabilities.newInstance()
		shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
		shadowOf(cm).setNetworkCapabilities(network, caps)
		shadowOf(cm).setLinkProperties(network, LinkProperties().apply { addLinkAddress(LinkAddress("$deviceIp/24")) })
		shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
		idleUntil("network $shown") { NetworkInfoManager.getInstance(app).NetworkData.value?.Name == shown }
	}

	protected fun lostWifi() {
		val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		shadowOf(cm).networkCallbacks.forEach { it.onLost(cm.activeNetwork!!) }
		idleUntil("network lost") { NetworkInfoManager.getInstance(app).NetworkData.value?.IsValid == false }
	}

	/** Location granted and the vendor prompt already answered, unless a test wants otherwise. */
	protected fun launch(grantLocation: Boolean = true, vendorPromptAnswered: Boolean = true): MainActivity {
		if (grantLocation) {
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
		}
		if (vendorPromptAnswered) prefs.edit().putBoolean("alreadyAskedToUpdate", true).commit()
		scanService
		val activity = Robolectric.buildActivity(MainActivity::class.java).also { activities.add(it) }.setup().get()
		idleUntil("this device's row") { activity.findViewById<TextView>(R.id.host_name).text.isNotEmpty() }
		shadowOf(app).clearStartedServices() // binding recorded a start without extras
		return activity
	}

	/** The neighbour table that stubs/ip prints: lines of "IP MAC". */
	protected fun writeNeighbours(vararg entries: String) {
		File(System.getenv("IP_NEIGHBOUR_FILE")).apply { parentFile.mkdirs() }.writeText(entries.joinToString("\n", postfix = "\n"))
	}

	/** Hands the service start that the app asked Android for to the service, as Android would. */
	protected fun deliverStartedService(service: android.app.Service = scanService) {
		val intent = shadowOf(app).nextStartedService ?: return fail("no service was started")
		service.onStartCommand(intent, 0, 1)
	}

	/** A manual scan from the Scan button, run to its end. */
	protected fun scan(activity: MainActivity) {
		activity.findViewById<Button>(R.id.scan_button).performClick()
		deliverStartedService()
		idleUntil("the scan to finish") {
			!scanService.isRunning && activity.findViewById<Button>(R.id.scan_button).text == app.getString(R.string.txt_scan_start)
		}
	}

	protected fun texts(view: View): List<String> = when {
		view.visibility != View.VISIBLE -> emptyList()
		view is TextView -> listOf(view.text.toString())
		view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
		else -> emptyList()
	}

	/** The node cards on screen, each as its texts. */
	protected fun cards(activity: MainActivity): List<List<String>> {
		val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
		return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.cardView) != null }.map { texts(it) }
	}

	protected fun card(activity: MainActivity, ip: String): View {
		val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
		return (0 until list.childCount).map { list.getChildAt(it) }
			.first { it.findViewById<TextView?>(R.id.ip_address)?.text?.startsWith("IP: $ip ") == true }
	}

	/** The dialog of the DialogFragment shown under [tag], once it shows. */
	protected fun dialog(activity: MainActivity, tag: String): AlertDialog {
		idleUntil("dialog $tag") { (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
		return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
	}

	/** Nodes as a scan leaves them: stored for the current network and listed as current. */
	protected fun showNodes(activity: MainActivity, vararg ips: String): List<NetworkNode> {
		val networkId = NetworkInfoManager.getInstance(app).NetworkData.value!!.Id!!
		val nodes = runBlocking {
			ips.map { ip ->
				NetworkNode(ip, "aa:bb:cc:00:00:0" + ip.substringAfterLast('.')).apply {
					HostName = ip
					NetworkID = networkId
					IsAlive = true
					Status = "PING OK"
					VendorName = NetworkNode.DEFAULT_VENDOR
					DatabaseDAL.upsertNode(this)
					DatabaseDAL.saveCurrentNode(CurrentNode(Id))
				}
			}
		}
		idleUntil("${ips.size} cards") { cards(activity).size == ips.size }
		return nodes
	}

	protected fun storedNodes(): List<NetworkNode> = runBlocking { DatabaseDAL.getAllNodes() }
}
