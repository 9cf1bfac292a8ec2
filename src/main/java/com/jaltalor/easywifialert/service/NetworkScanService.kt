/*
 * Runs a background service that checks the current network, scans the Wi-Fi subnet for devices,
 * updates their stored records as alive or dead, and posts a notification about untrusted ones.
 * startScan asks getNetworkInfo whether a scan should run, may enter the foreground, sets the
 * running flag and launches runScan on an IO coroutine. runScan probes every address sharing the
 * device's first three octets, reads the kernel neighbour table through getActiveNodes, and merges
 * the result with the nodes DatabaseDAL holds for the network. Events go through mHandler to the
 * bound listener on the main thread. At the end of a pass, the running flag, the was-running
 * preference and the foregrounded field decide whether the service reschedules its alarm or stops
 * itself.
 */
package com.jaltalor.easywifialert.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Binder
import android.os.Debug
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.text.SpannableStringBuilder
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.text.bold
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager

import com.jaltalor.easywifialert.ErrorManager
import com.jaltalor.easywifialert.MainActivity
import com.jaltalor.easywifialert.NetworkInfoManager
import com.jaltalor.easywifialert.NodeOperations
import com.jaltalor.easywifialert.R
import com.jaltalor.easywifialert.ServiceAlarmManager
import com.jaltalor.easywifialert.datalayer.DatabaseDAL
import com.jaltalor.easywifialert.isValidIPv4Address
import com.jaltalor.easywifialert.model.CurrentNode
import com.jaltalor.easywifialert.model.Network
import com.jaltalor.easywifialert.model.NetworkNode
import com.jaltalor.easywifialert.receiver.NotificationActionReceiver

import java.io.IOException
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class NetworkScanService : Service() {

    /**
     * Message codes for mHandler; each one matches a branch in its handleMessage.
     */
    private val SCAN_STOPPED = 1
    private val SCAN_STARTED = 2
    private val SERVICE_DESTROYED = 3
    private val SCAN_FOUND_NODE = 4

    /**
     * Holds the nodes found by the current pass while it runs. At the end it holds the alive nodes
     * plus the leftover stored nodes, and that combined list is what the untrusted-device alert is
     * built from.
     */
    private var networkNodes: MutableList<NetworkNode> = mutableListOf<NetworkNode>()

    /**
     * Read and written only through the synchronized isRunning getter and setRunning, so the scan
     * coroutine and client calls see one consistent value.
     */
    private var running = false
    private val TAG = "NetworkScanService"

    /**
     * Set to true on every startScan and to false only when setRunning stops the service on
     * purpose; observers read it through Started.
     */
    private val started = MutableLiveData<Boolean>(false)
    val Started: LiveData<Boolean>
        get() = started

    private lateinit var sharedPref: SharedPreferences
    private lateinit var mNotifyMgr: NotificationManager

    /**
     * The alert and the foreground status notification use separate IDs so that posting one never
     * replaces the other.
     */
    private val defaultNotificationID = 2
    private val foregroundNotificationID = 1

    /**
     * The address prefix ending in a dot, for example "192.168.1.", recomputed at the start of
     * each pass; getActiveNodes appends 0 to 255 to it.
     */
    private var rangeStart: String? = null

    // Binder given to clients
    private val mBinder = LocalBinder()

    /**
     * Becomes true once startForeground has been called. After that, the end of a manual scan no
     * longer makes the service stop itself.
     */
    private var foregrounded = false
    /**
     * Filled by getNetworkInfo before each scan; runScan reads only its Id.
     */
    private var currentNetwork: Network? = null

    /** A client is binding to the service with bindService()  */
    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    // Allows other classes to set themselves as the listener for this class
    fun setListener(l: NetworkScanServiceListener?) {
        // Passing null clears the listener; any other value replaces the previous one.
        mListener = if (l == null) null else WeakReference(l)
    }

    // The listener is held weakly to avoid leaking it
    private var mListener: WeakReference<NetworkScanServiceListener>? = null

    /**
     * Returns null both when no listener was set and when the weakly held listener has been
     * collected, so callers use a safe call.
     */
    fun getListener(): NetworkScanServiceListener? {
        return mListener?.get()
    }

    /**
     * Lets a bound client in the same process reach the service instance directly and call
     * setListener or stopRunning.
     */
    inner class LocalBinder : Binder() {
        internal val service: NetworkScanService
            get() = this@NetworkScanService
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Drops the listener when clients unbind, so events from a scan still in progress are not
        // delivered to an unbound client.
        mListener = null
        return super.onUnbind(intent)
    }

    /** Called when the service is being created.  */

    override fun onCreate() {
        ErrorManager.logToConsole(TAG, "Service onCreate called")

        // The service is being created
        if (!isRunning) {
            // sharedPref and mNotifyMgr are lateinit and are first used in startScan and runScan.
            // They must be set here, before onStartCommand can run.
            PreferenceManager.setDefaultValues(applicationContext, R.xml.preferences, false)
            sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            mNotifyMgr =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
    }

    /** The service is starting, due to a call to startService()  */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ErrorManager.logToConsole(TAG, "Service onStart called")
        // A missing intent, as in a sticky restart, reads as an automatic start that is not from
        // boot.
        startScan(
            isManualStart = intent?.getBooleanExtra(MainActivity.IS_MANUAL_START, false) ?: false,
            fromBoot = intent?.getBooleanExtra(FROM_BOOT, false) ?: false
        )

        // Restart the service if it gets killed
        return START_STICKY
    }

    /**
     * Synchronized on the service instance, like setRunning, so the scan loop's checks see a
     * change made from another thread.
     */
    @get:Synchronized
    val isRunning: Boolean
        get() = running

    private fun getIpStartRange(): String? {
        val connectivityManager =
            applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // Looks only at the active network, and only when that network uses the Wi-Fi transport.
        // Mobile data or no network at all returns null.
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            val linkProperties = connectivityManager.getLinkProperties(connectivityManager.activeNetwork)
            if (linkProperties != null) {
                for (linkAddress in linkProperties.linkAddresses){
                    try {
                        val ip = InetAddress.getByAddress(linkAddress.address.address).toString().replace("/","")
                        if (ip.isValidIPv4Address()) {
                            return ip.substring(
                                0,
                                ip.lastIndexOf(".") + 1
                            )
                        }
                    } catch (e: UnknownHostException) {

                    }
                }
            }
        }
        // Null when not on Wi-Fi or no IPv4 address exists; runScan then skips the scan but
        // still reschedules.
        return null
    }

    private fun runScan(manualStart: Boolean) {
        // Runs on its own coroutine scope on the IO dispatcher, so onStartCommand returns at once
        // while the network and database work continues in the background.
        CoroutineScope(Dispatchers.IO).launch {
            ErrorManager.logToConsole(TAG, "****LOOP start")
            rangeStart = getIpStartRange()
            val currentNetworkID = currentNetwork?.Id

            // Only scan when the subnet and the network are known
            if (rangeStart != null && currentNetworkID != null) {
                // Notify listeners that the scan started
                mHandler.obtainMessage(SCAN_STARTED).sendToTarget()

                // Clean up so we can start
                networkNodes.clear()

                //Ping the subnet and read the neighbour table
                networkNodes = getActiveNodes(currentNetworkID)

                networkNodes.forEach {
                    ErrorManager.logToConsole(TAG, "Scanner found node: $it")
                }

                //Use this to track all previous nodes
                val previousNodes = DatabaseDAL.getNodesForNetwork(currentNetworkID).toMutableList()
                val aliveNodes = mutableListOf<NetworkNode>()

                for (node in networkNodes) {
                    //If the service was stopped , we are done
                    if (!isRunning) {
                        break
                    }

                    // This lookup decides which of the two branches runs: a node seen for the
                    // first time, or an update to a stored one.
                    val preexistingNode =
                        DatabaseDAL.getPreexistingNodeFromActiveNode(node)

                    //No existing node found. Use the live node and update details
                    if (preexistingNode == null) {
                        val vendorName = DatabaseDAL.getVendorName(node)
                        if (vendorName != null) {
                            node.VendorName = vendorName
                        }
                        //Check whether the ip address is trusted
                        node.IsTrustedIP = DatabaseDAL.getIPIsTrusted(node)

                        val previousNode = previousNodes.firstOrNull { it.MacAddress == node.MacAddress }
                        // A new record inherits MAC trust only when a stored node for this network
                        // has the same MAC address; otherwise it starts untrusted by MAC.
                        node.IsTrustedMAC = previousNode != null && previousNode.IsTrustedMAC
                        //Restore the nickname, if one was saved
                        val nickname = DatabaseDAL.getNickName(node)
                        if (nickname != null) {
                            node.Nickname = nickname
                        }

                        // A brand-new record gets the same time for first and last seen.
                        val now = Calendar.getInstance().timeInMillis
                        node.FirstSeen = now
                        node.LastSeen = now
                        node.IsAlive = true

                        aliveNodes.add(node)

                        DatabaseDAL.upsertNode(node)

                        mHandler
                            .obtainMessage(SCAN_FOUND_NODE, node)
                            .sendToTarget()
                    } else {
                        //update the preexisting node and the vendor if unknown
                        preexistingNode.IsAlive = true

                        // Only an unknown or default vendor is looked up again, so a vendor name
                        // already found is never overwritten.
                        if (preexistingNode.VendorName == null || preexistingNode.VendorName == NetworkNode.DEFAULT_VENDOR) {
                            val vendorName = DatabaseDAL.getVendorName(node)
                            if (vendorName != null) {
                                preexistingNode.VendorName = vendorName
                            }
                        }
                        DatabaseDAL.upsertNode(preexistingNode)

                        aliveNodes.add(preexistingNode)

                        mHandler
                            .obtainMessage(SCAN_FOUND_NODE, preexistingNode)
                            .sendToTarget()

                        // Removes the stored node from the leftover list. The Id check after the
                        // loop covers any case where this removal does not match.
                        previousNodes.remove(preexistingNode)
                    }
                }

                ErrorManager.logToConsole(
                    TAG,
                    "!!!Shutting down the service. Found " + networkNodes.size + " nodes."
                )
                networkNodes.forEach {
                    ErrorManager.logToConsole(TAG, it.toString())
                }

                previousNodes.forEach {
                    // Matching by Id keeps a node seen this scan from being marked dead even if
                    // the removal above did not match it. A scan stopped early did not reach every
                    // node, so it marks none dead.
                    if (isRunning && aliveNodes.none { node -> node.Id == it.Id }) {
                        it.IsAlive = false
                        DatabaseDAL.upsertNode(it)
                    }
                    ErrorManager.logToConsole(TAG, "Preexisting: $it")

                    // Sent for every leftover node, dead or not, so the handler records it in the
                    // current-node table as well.
                    mHandler
                        .obtainMessage(SCAN_FOUND_NODE, it)
                        .sendToTarget()
                }

                // Rebuilds the list as this pass's alive nodes followed by the leftover stored
                // nodes; the alert filter below then skips the dead ones.
                networkNodes.clear()
                networkNodes.addAll(aliveNodes)
                networkNodes.addAll(previousNodes)
                aliveNodes.clear()
                previousNodes.clear()
            }

            // Written after every pass, including a pass that skipped the scan because the subnet
            // or network was unknown.
            sharedPref.edit().putLong("last_scan_time", System.currentTimeMillis()).apply()
            // A deliberate stop during the scan cancelled the alarm and cleared the was-running
            // flag; the alarm then stays cancelled.
            val stoppedOnPurpose = !sharedPref.getBoolean(getString(R.string.pref_key_was_running), false)
            // Every other pass schedules the next alarm; its time feeds the idle text below.
            val nextAlarm =
                if (stoppedOnPurpose) 0L else ServiceAlarmManager.getInstance(application).setAlarm()

            // A device counts as untrusted only when it is alive and trusted by neither its IP nor
            // its MAC address.
            val untrustedDevices = networkNodes.filter { it.IsAlive && !it.IsTrustedIP && !it.IsTrustedMAC }
            if (untrustedDevices.isNotEmpty()) {
                val notification = buildNotification(untrustedDevices)
                mNotifyMgr.notify(defaultNotificationID, notification)
            }

            // The idle text is only shown for automatic passes that will be rescheduled, so
            // nextAlarm here is always a real alarm time.
            if (!manualStart && !stoppedOnPurpose) {
                val cal = Calendar.getInstance()
                cal.timeInMillis = nextAlarm
                // Uses the 12-hour clock with no AM/PM marker. An alarm at 13:05 gives hour 1 and
                // "(Next scan at 1:05)". At 00:30 the hour field is 0, which becomes 12, giving
                // "12:30".
                var hour = cal.get(Calendar.HOUR)
                hour = if (hour == 0) 12 else hour
                val minute = cal.get(Calendar.MINUTE)
                val minuteString = minute.toString().padStart(2, '0')
                val time = "(Next scan at $hour:$minuteString)"

                val notification =
                    buildForegroundNotification("Status: Idle $time", false)
                mNotifyMgr.notify(foregroundNotificationID, notification)

            }
            // A manual scan in a service that never went to the foreground stops the service and
            // cancels its alarm. Every other case only clears the flag and tells the listener that
            // the scan stopped.
            setRunning(running = false, doNotReschedule = manualStart && !foregrounded)
        }
    }


    /**
     * The async tasks run in the caller's context, so they inherit the IO dispatcher of runScan's
     * coroutine.
     */
    private suspend fun getActiveNodes(networkID : Long): MutableList<NetworkNode> = coroutineScope {
        // Launch 256 tasks
        val tasks = List(256) { index ->
            async {
                try {
                    val address = rangeStart + index
                    val inetAddress = InetAddress.getByName(address)
                    // The reachability result is thrown away. Only the probing matters, and it
                    // finishes before the neighbour table is read. Each probe waits at most 100
                    // ms.
                    inetAddress.isReachable(100)
                } catch (e: IOException) {
                    // Handle exception
                }
            }
        }

        // Wait for all tasks to complete
        tasks.awaitAll()

        val activeNodes = mutableListOf<NetworkNode>()
        try {
            val process = Runtime.getRuntime().exec("ip neighbour show")
            process?.let {
                // Waits for the command to exit before reading its whole output.
                it.waitFor()
                it.inputStream.bufferedReader().useLines { lines ->
                    lines.forEach { line ->
                        val parts = line.split(" ")
                        val ipAddress = parts.firstOrNull() ?: return@forEach
                        // The hardware address follows "lladdr"; a failed entry has none.
                        val macAddress = parts.zipWithNext().firstOrNull { it.first == "lladdr" }?.second ?: return@forEach
                        // Ensure that ipAddress and macAddress are not empty
                        if (ipAddress.isNotEmpty() && macAddress.isNotEmpty() && ipAddress.isValidIPv4Address()) {
                            val node = NetworkNode(ipAddress, macAddress)
                            // The host name is stored and is part of the stored-node match
                            NodeOperations(node, this@NetworkScanService, networkID).call()

                            // Check if the IP address is reachable
                            node.Status = if (InetAddress.getByName(ipAddress).isReachable(100)) "PING OK" else "NO PING"

                            //Default settings
                            node.NetworkID = networkID
                            node.IsAlive = true

                            activeNodes.add(node)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, whether running the command or processing a line, ends the table read.
            // Nodes added before the failure are still returned.
            ErrorManager.handleError(e)
        }
        activeNodes
    }

    override fun onDestroy() {
        ErrorManager.logToConsole(TAG, "OnDestroy was called")
        // Sent to the main thread, so the listener hears about it after this method has returned.
        mHandler.obtainMessage(SERVICE_DESTROYED).sendToTarget()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        ErrorManager.logToConsole(TAG, "OnTrimMemory called with level $level")
        //Try to restart the service if memory is running low or critical
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            // On low or critical memory, the service sets a reset alarm with ServiceAlarmManager
            // and then stops itself, leaving the later start to that alarm.
            restartService()
        }
    }

    private fun restartService() {
        ErrorManager.logToConsole(TAG, "Restarting service")
        ServiceAlarmManager.getInstance(
            application
        ).setResetAlarm()
        stopSelf()
        stopForeground(true)
    }

    private fun startScan(isManualStart: Boolean, fromBoot: Boolean) {
        // Posted on every start command, even when a scan is already running.
        started.postValue(true)

        ErrorManager.logToConsole(this.javaClass, "startScan called")
        // The service is starting, due to a call to startService()
        if (!isRunning) {
            var alreadyForeground = false
            // A boot start goes to the foreground at once, before the network is checked, so it
            // keeps a status notification even if no scan follows.
            if (fromBoot) {
                alreadyForeground = true
                foregrounded = true
                val notification =
                    buildForegroundNotification("Status: Idle", false)
                startForeground(foregroundNotificationID, notification)
            }

            val runService = getNetworkInfo(isManualStart, fromBoot)
            if (runService) {
                // The flag is set before the scan coroutine starts, so the loop's isRunning checks
                // begin as true.
                setRunning(running = true, doNotReschedule = isManualStart)
                ErrorManager.logToConsole(TAG, "service starting")
                if (Debug.isDebuggerConnected()) {
                    Toast.makeText(applicationContext, "service starting",
                        Toast.LENGTH_LONG).show()
                }


                val notification = buildForegroundNotification("Status: Running", true)
                // After a boot start the foreground notification already exists, so only its text
                // changes to running. An automatic start enters the foreground here. A manual
                // start that is not from boot shows no status notification.
                if (alreadyForeground) {
                    mNotifyMgr.notify(foregroundNotificationID, notification)
                }

                else if (!isManualStart) {
                    foregrounded = true
                    startForeground(foregroundNotificationID, notification)
                }


                // Marks the service as meant to keep running. runScan reads this flag to tell a
                // scan that finished normally from one stopped on purpose.
                sharedPref.edit()
                    .putBoolean(getString(R.string.pref_key_was_running), true)
                    .apply()

                runScan(isManualStart)

            } else {
                //Let's have another go with the alarm
                exitWithoutRunning()
            }
        } else {
            // The service is already running: its scan goes on, and the next alarm is set
            ServiceAlarmManager.getInstance(application)
                .setAlarm()
        }
    }

    fun stopRunning(doNotReschedule: Boolean) {
        // Entry point for bound clients. Passing true also cancels the alarm, stops the service
        // and clears the was-running flag. The scan loop sees the cleared flag before its next
        // node and stops early.
        setRunning(false, doNotReschedule)
    }

    @Synchronized
    private fun setRunning(running: Boolean, doNotReschedule: Boolean) {
        this.running = running
        // Only a stop that must not reschedule tears the service down. A plain stop leaves the
        // alarm and the preferences as they are.
        if (!running && doNotReschedule) {
            ErrorManager.logToConsole(TAG, "We're killing the service")

            //Cleanup only when purposely stopped
            ServiceAlarmManager.getInstance(
                application
            ).cancelAlarm()
            stopSelf()
            stopForeground(true)
            sharedPref.edit()
                .putBoolean(getString(R.string.pref_key_was_running), false)
                .apply()

            started.postValue(false)
            mHandler.obtainMessage(SCAN_STOPPED).sendToTarget()
        } else if (!running) {
            mHandler.obtainMessage(SCAN_STOPPED).sendToTarget()
        }
    }

    /**
     * Schedules the next alarm before clearing the flag, so a declined start still retries later.
     */
    private fun exitWithoutRunning() {
        ServiceAlarmManager.getInstance(application)
            .setAlarm()
        setRunning(false, false)
    }

    private fun buildForegroundNotification(
        message: String,
        showProgressbar: Boolean
    ): Notification {
        val builder = NotificationCompat.Builder(this, "easywifialert silent")
            .setSmallIcon(R.drawable.ic_service)
            .setContentTitle("Network Scanner")
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_LOW)


        if (showProgressbar) {
            // Called with max and progress both 0: true shows an indeterminate bar while a scan
            // runs, and false removes the bar.
            builder.setProgress(0, 0, true)
        } else {
            builder.setProgress(0, 0, false)
        }

        builder.setContentIntent(foregroundNotificationPendingIntent)

        return builder.build()
    }

    private fun buildNotification(untrustedDevices: List<NetworkNode>): Notification {
        val message = generateNotificationMessage(untrustedDevices)
        val alertSound = sharedPref.getBoolean(getString(R.string.pref_key_alert_sound), true)
        val alertVibrate = sharedPref.getBoolean(getString(R.string.pref_key_alert_vibrate), false)

        // Sound is chosen by channel as well as by the defaults flags below; the silent channel is
        // also the one used by the foreground notification.
        val channel = if (alertSound) "easywifialert" else "easywifialert silent"
        val builder = NotificationCompat.Builder(this, channel)

        builder.setSmallIcon(R.drawable.ic_service)
        builder.setContentTitle("Easy WiFi Alert")
        builder.setTicker(message)
        builder.setWhen(System.currentTimeMillis())
        builder.setAutoCancel(true)
        builder.setOnlyAlertOnce(true)
        builder.setContentText(message)
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setStyle(NotificationCompat.BigTextStyle()
            .bigText(message))

        // Trust actions are added only for a single device, because each action is tied to one
        // node Id.
        if (untrustedDevices.size == 1) {
            builder.addAction(0, "TRUST IP",
                generateActionPendingIntent(untrustedDevices.first(), NotificationActionReceiver.TRUST_IP))
            builder.addAction(0, "TRUST MAC",
                generateActionPendingIntent(untrustedDevices.first(), NotificationActionReceiver.TRUST_MAC))
        }

        // The flags are combined with a bitwise or. For example, sound on and vibration off gives
        // DEFAULT_LIGHTS or DEFAULT_SOUND.
        var defaults = Notification.DEFAULT_LIGHTS
        if (alertSound) {
            defaults = defaults or Notification.DEFAULT_SOUND
        }
        if (alertVibrate) {
            defaults = defaults or Notification.DEFAULT_VIBRATE
        }

        builder.setDefaults(defaults)
        builder.setContentIntent(notificationPendingIntent)

        return builder.build()
    }

    private fun generateNotificationMessage(untrustedDevices: List<NetworkNode>) :CharSequence {
        return when {
            // One device shows its IP, MAC (in upper case) and vendor on separate lines with bold
            // labels. Two or more devices show a single line of IP addresses.
            untrustedDevices.size == 1 -> {
                val untrustedDevice = untrustedDevices.first()
                val outputHeader = "Untrusted device found:"
                SpannableStringBuilder()
                    .append(outputHeader)
                    .bold { append("\nIP: ") }
                    .append(untrustedDevice.IpAddress)
                    .bold { append("\nMAC: ") }
                    .append(untrustedDevice.MacAddress?.uppercase(Locale.getDefault()))
                    .bold { append("\nVENDOR: ") }
                    .append(untrustedDevice.VendorName)
            }
            else -> {
                StringBuilder()
                .append("Untrusted devices: ")
                .append(untrustedDevices.sortedBy { it.IpAddress?.replace(".", "")?.toLong() }
                .joinToString { it.IpAddress.toString() })
            }
        }
    }

    private fun generateActionPendingIntent(untrustedDevice: NetworkNode, action: String) : PendingIntent {
        val intent = Intent(applicationContext, NotificationActionReceiver::class.java)
        intent.action = action
        intent.putExtra(NotificationActionReceiver.NODE_ID, untrustedDevice.Id)
        intent.putExtra(NotificationActionReceiver.NOTIFICATION_ID, defaultNotificationID)

        // Both actions use request code 0, but their intents have different actions, so they stay
        // separate PendingIntents. FLAG_UPDATE_CURRENT refreshes their extras with the latest
        // node.
        return PendingIntent.getBroadcast(applicationContext, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private val notificationIntent: Intent by lazy {
        Intent(this, MainActivity::class.java).apply {
            putExtra("fromNotification", true)
            // CLEAR_TOP reuses an existing MainActivity in the task and closes any activities
            // above it.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
    }

    private val notificationPendingIntent : PendingIntent by lazy {
        // Created once on first use and reused for every alert.
        PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private val foregroundNotificationIntent: Intent by lazy {
        Intent(this, MainActivity::class.java).apply {
            putExtra("fromNotification", true)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
    }

    private val foregroundNotificationPendingIntent : PendingIntent by lazy {
        PendingIntent.getActivity(this, 0, foregroundNotificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT)
    }


    private fun getNetworkInfo(manualStart : Boolean, fromBoot: Boolean): Boolean {

        // Takes whatever network value NetworkInfoManager holds at this moment; a null value makes
        // the scan decline.
        currentNetwork = NetworkInfoManager.getInstance(application).NetworkData.value
        ErrorManager.logToConsole(
            TAG, "Current network: " +
                    "isValid=${currentNetwork?.IsValid}, " +
                    "isMonitor=${currentNetwork?.IsMonitor}. " +
                    "Manual start=$manualStart, fromBoot=$fromBoot")

        // An invalid network never scans. A valid network scans on a manual start, or on an
        // automatic start only when it is monitored. For example, a valid but unmonitored network
        // on an alarm start returns false.
        return if (currentNetwork?.IsValid == true) {
            (manualStart || currentNetwork?.IsMonitor == true)
        } else false
    }

    // Forwards scan events to the listener on the main thread and records found nodes
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so listener callbacks arrive on the UI thread while the
        // database writes are moved back to IO.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SCAN_FOUND_NODE -> {
                    val node = msg.obj
                    // Ignores messages whose object is not a node, so a wrong message cannot cause
                    // a cast failure.
                    if (node !is NetworkNode) {
                        return
                    }
                    CoroutineScope(Dispatchers.IO).launch {
                        DatabaseDAL.saveCurrentNode(CurrentNode(node.Id))
                    }
                }
                SCAN_STARTED -> {
                    getListener()?.onScanStarted()

                    //Clear previous nodes - io is used by the database currently
                    CoroutineScope(Dispatchers.IO).launch {
                        //Clean up so we can start
                        DatabaseDAL.clearCurrentNodes()
                    }

                }

                SCAN_STOPPED -> {
                    getListener()?.onScanStopped()
                }

                SERVICE_DESTROYED -> {
                    getListener()?.onServiceDestroyed()
                }
            }
        }
    }

    companion object {
        /**
         * Extra key for the from-boot flag, read in onStartCommand.
         */
        private const val FROM_BOOT = "fromBoot"
        /**
         * Builds the intent whose two extras onStartCommand reads; both flags default to false,
         * meaning an automatic start that is not from boot.
         */
        fun getStartIntent(context: Context,
                           isManualStart: Boolean = false,
                           fromBoot: Boolean = false): Intent {
            val intent = Intent(context, NetworkScanService::class.java)
            intent.putExtra(MainActivity.IS_MANUAL_START, isManualStart)
            intent.putExtra(FROM_BOOT, fromBoot)
            return intent
        }
    }
}
