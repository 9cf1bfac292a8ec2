/*
 * Runs the main screen of a Wi-Fi device scanner. It shows this phone's own name, IP, MAC and
 * vendor, lists the nodes on the current network from a LiveData feed, and lets the user start,
 * stop or schedule scans through a bound NetworkScanService. A start request goes through
 * myStartService; if no service is connected yet, it binds and queues the request, and the
 * connection callback replays it. The service reports back through onScanStarted and
 * onScanStopped, and NetworkInfoManager feeds onGotNetworkInfo, which enables the buttons only for
 * a valid network. A headless DatabaseUpdaterFragment runs the vendor update and drives one shared
 * ProgressDialog through the updater callbacks, while dialog choices for trust, nicknames and
 * removal are applied by tasks or coroutines.
 */
package com.jaltalor.easywifialert

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.os.IBinder
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltalor.easywifialert.datalayer.DatabaseDAL
import com.jaltalor.easywifialert.dialog.ConfirmUpdateDialog
import com.jaltalor.easywifialert.dialog.ConfirmUpdateDialogListener
import com.jaltalor.easywifialert.dialog.NicknameDialogFragment
import com.jaltalor.easywifialert.dialog.NicknameDialogListener
import com.jaltalor.easywifialert.dialog.NodeOptionsDialogFragment
import com.jaltalor.easywifialert.dialog.NodeOptionsDialogFragmentListener
import com.jaltalor.easywifialert.dialog.TrustDialogFragment
import com.jaltalor.easywifialert.dialog.TrustDialogListener
import com.jaltalor.easywifialert.model.Network
import com.jaltalor.easywifialert.model.NetworkNode
import com.jaltalor.easywifialert.service.NetworkScanService
import com.jaltalor.easywifialert.service.NetworkScanServiceListener
import com.jaltalor.easywifialert.tasks.DatabaseUpdaterFragment
import com.jaltalor.easywifialert.tasks.DeviceInfoListener
import com.jaltalor.easywifialert.tasks.GetMyDeviceInfoTask
import com.jaltalor.easywifialert.tasks.NicDatabaseUpdater
import com.jaltalor.easywifialert.tasks.NicDatabaseUpdaterListener
import com.jaltalor.easywifialert.tasks.TrustedSettingsBulkTask
import com.jaltalor.easywifialert.tasks.TrustedSettingsBulkTaskListener
import com.jaltalor.easywifialert.tasks.TrustedSettingsIndividualTask
import com.jaltalor.easywifialert.tasks.TrustedSettingsIndividualTaskListener
import com.jaltalor.easywifialert.views.BaseActivity
import com.jaltalor.easywifialert.views.settings.SettingsActivity

import java.net.InetAddress
import java.net.UnknownHostException
import java.text.DecimalFormat

import kotlinx.coroutines.launch

class MainActivity : BaseActivity(), DeviceInfoListener, RecyclerViewAdapterListener, NetworkScanServiceListener, GetNetworkInfoListener, NicDatabaseUpdaterListener, TrustDialogListener, TrustedSettingsIndividualTaskListener, TrustedSettingsBulkTaskListener, ConfirmUpdateDialogListener, NicknameDialogListener, NodeOptionsDialogFragmentListener{


    /**
     * Fragment tags let the headless task fragments and the confirm dialog be found again by tag
     * after the activity is recreated, since fragments survive the recreation while these fields
     * do not.
     */
    private val TAG_UPDATE_TASK_FRAGMENT = "DatabaseUpdaterFragment"
    private val TAG_CONFIRM_UPDATE_FRAGMENT = "ConfirmUpdateFragment"
    private val TAG_GET_DEVICE_INFO_FRAGMENT = "GetDeviceInfoFragment"

    private lateinit var mLastScanTextView: TextView

    /**
     * Request codes that onRequestPermissionsResult uses to tell the fine-location reply from the
     * background-location reply.
     */
    private val PERMISSION_REQUEST_CODE: Int = 200
    private val BACKGROUND_PERMISSION_REQUEST_CODE = 201
    private lateinit var mDeviceIp: TextView
    private lateinit var mDeviceMAC: TextView
    internal lateinit var mDeviceVendor: TextView
    private lateinit var mDeviceName: TextView
    private var progressDialog: ProgressDialog? = null
    private var nicDatabaseUpdater: NicDatabaseUpdater? = null
    /**
     * Set when a start is asked for before the service has bound; onServiceConnected then replays
     * the start with queuedManualStart and clears this flag.
     */
    private var queuedStart = false
    private var queuedManualStart = false
    /**
     * True only on the first launch that finds no "alreadyAskedToUpdate" preference, and cleared
     * once the confirm dialog is answered; showVendorUpdateDialog shows nothing while it is false.
     */
    private var promptForMACUpdate = false
    private lateinit var sharedPref: SharedPreferences
    /**
     * True only on the launch that first writes "firstRun" = false to preferences; it is passed
     * once to the updater and then cleared.
     */
    private var firstRun = false
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView
    private var openedOnce = false

    private var mService: NetworkScanService? = null
    private var trustProgressDialog: ProgressDialog? = null

    private var optionsMenu: Menu? = null
    /**
     * This class only reads this flag. It decides the service menu title and whether that menu
     * item stops or starts the service.
     */
    internal var serviceIsAlive = false
    private var trustDialogFragment: TrustDialogFragment? = null
    private var confirmDialogFragment: ConfirmUpdateDialog? = null
    /**
     * True only while onCreate is running.
     */
    private var loading = false
    private lateinit var monitorButton: ToggleButton
    private lateinit var scanButton: Button
    private lateinit var networkText: TextView

    /**
     * Last network reported by NetworkInfoManager; null until the first report, and compared by Id
     * to detect a network change.
     */
    private var currentNetwork: Network? = null
    private var searchingForNetwork = false
    private lateinit var emptyView: View

    /**
     * Looks the fragment up by tag on every call instead of caching it, so the instance kept
     * across recreation is the one used; returns null when it is absent or of another type.
     */
    internal fun getDatabaseUpdaterFragment(): DatabaseUpdaterFragment? {
        return supportFragmentManager.findFragmentByTag(TAG_UPDATE_TASK_FRAGMENT) as? DatabaseUpdaterFragment
    }

    private fun getGetDeviceInfoFragment(): GetMyDeviceInfoTask? {
        return supportFragmentManager.findFragmentByTag(TAG_GET_DEVICE_INFO_FRAGMENT) as? GetMyDeviceInfoTask
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loading = true
        mDeviceName = findViewById(R.id.host_name)
        mDeviceIp = findViewById(R.id.ip_address)
        mDeviceMAC = findViewById(R.id.mac_address)
        mDeviceVendor = findViewById(R.id.vendor_name)
        initializeProgressDialog()
        // an update task that is still running gets its progress dialog back
        if (getDatabaseUpdaterFragment() != null) {
            if (getDatabaseUpdaterFragment()?.task?.isWorking == true) {
                // Any stage other than 2 gets a determinate bar with max fileSize, or 100 when
                // there is no task. Stage 2 gets an indeterminate bar with a count message; for
                // example, vendorListSize 1234567 shows "Updating database with 1,234,567
                // downloaded entries...".
                if (getDatabaseUpdaterFragment()?.task?.stage != 2) {
                    progressDialog?.max = getDatabaseUpdaterFragment()?.task?.fileSize ?: 100
                } else {
                    progressDialog?.setMessage("Updating database with " + DecimalFormat("#,###,###").format(getDatabaseUpdaterFragment()?.task?.vendorListSize
                            ?: 0) + " downloaded entries. This may take a few seconds...")
                    progressDialog?.setProgressPercentFormat(null)
                    progressDialog?.setProgressNumberFormat(null)
                    progressDialog?.progress = 100
                    progressDialog?.max = 100
                    progressDialog?.isIndeterminate = true
                }
                progressDialog?.show()
            }
        }

        // The device-info fragment is added only when none is attached. commitNow attaches it at
        // once, and onMyDeviceInfoFound removes it, so each new activity instance fetches the info
        // again.
        if (getGetDeviceInfoFragment() == null) {
            supportFragmentManager.beginTransaction().add(GetMyDeviceInfoTask(), TAG_GET_DEVICE_INFO_FRAGMENT).commitNow()
        }

        // Set up preferences
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this)

        // First check whether this is a first run
        firstRun = if (sharedPref.getBoolean("firstRun", true)) {
            sharedPref.edit().putBoolean("firstRun", false).apply()
            true
        } else {
            false
        }
        // Works the same way as firstRun: the prompt is allowed only the first time, and the
        // preference is set right away whether or not the dialog is ever shown.
        if (sharedPref.getBoolean("alreadyAskedToUpdate", false)) {
            promptForMACUpdate = false
        } else {
            promptForMACUpdate = true
            sharedPref.edit().putBoolean("alreadyAskedToUpdate", true).apply()
        }
        serviceIntent = Intent(applicationContext, NetworkScanService::class.java)

        networkText = findViewById(R.id.network_text)
        progressBar = findViewById(R.id.progress_bar)
        progressText = findViewById(R.id.progress_text)
        scanButton = findViewById(R.id.scan_button)
        monitorButton = findViewById(R.id.toggleMonitor)
        emptyView = findViewById(R.id.emptyView)
        scanButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The button's own text is the state. It reads the start label while idle and the
                // stop label while a scan runs (see myStartService and onScanStopped).
                if ((v as Button).text.toString() == resources.getString(R.string.txt_scan_start)) {
                    myStartService(true)
                } else {
                    stopScanning(false)
                }
            }

        })
        monitorButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val toggle = (v as ToggleButton)
                // Checking monitor needs background location on Q and later. Without it, the
                // permission is requested and the toggle is unchecked again, so nothing is saved
                // or started.
                if (toggle.isChecked && needToRequestBackgroundLocationPermission()) {
                    requestBackgroundLocationPermission()
                    toggle.isChecked = false
                } else {
                    currentNetwork?.let{ network ->
                        network.IsMonitor = toggle.isChecked
                        lifecycleScope.launch { saveNetwork(network) }
                    }
                    if ((v).isChecked) {
                        myStartService(false)
                    } //if now checking for the first time, start scanning
                }
            }
        })

        mLastScanTextView = findViewById(R.id.lastScan_textView)

        //set up recyclerView
        initializeRecyclerView()

        try {
            val pinfo = packageManager.getPackageInfo(packageName, 0)
            // The installed version code is stored on every launch.
            sharedPref.edit().putInt("versionCode", pinfo.versionCode).apply()
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorManager.handleError(e)
        }
        activateToolbar()
        loading = false
        //Subscribe to updates from database
        DatabaseDAL.getCurrentNodes().observe(this, Observer { nodes ->
            recyclerViewAdapter.clearData()     //wipe the current view
            setEmptyView(nodes.isEmpty())
            for (node in nodes) {
                recyclerViewAdapter.upsertNode(node)
            } //fill the view with fresh data from db
        })
        //subscribe to updates for current network name & monitor status
        NetworkInfoManager.getInstance(this.application).NetworkData.observe(this, Observer {
            onGotNetworkInfo(it)    //when networkdata is updated, update the UI
        })
        // When fine-location permission must be requested, the vendor prompt waits until
        // onRequestPermissionsResult, so the two dialogs are not shown together.
        if (needToRequestLocationPermission()) {
            requestLocationPermission()
        } else {
            if (promptForMACUpdate) {
                this.showVendorUpdateDialog()
            }
        }

    }

    /**
     * The empty-list view appears only when there are no nodes and no scan progress bar is
     * showing, so it stays hidden during a scan that has found nothing yet.
     */
    private fun setEmptyView(empty: Boolean) {
        if (empty && progressBar.visibility != View.VISIBLE) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
        }
    }


    private lateinit var recyclerViewAdapter: RecyclerViewAdapter
    private var serviceIntent: Intent? = null
    private lateinit var recyclerView: RecyclerView

    private fun initializeRecyclerView() {
        recyclerViewAdapter = RecyclerViewAdapter(this)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = recyclerViewAdapter

    }

    /**
     * Binding callbacks. A binder that is not a NetworkScanService.LocalBinder leaves mService
     * null, and a disconnect detaches this activity as listener before the reference is dropped.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            mService?.setListener(null)
            mService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mService = (service as? NetworkScanService.LocalBinder)?.service
            mService?.setListener(this@MainActivity)

            // The service's Started LiveData is observed with this activity as lifecycle owner, so
            // the observer stops when the activity is destroyed.
            mService?.Started?.observe(this@MainActivity, MainActivityServiceObserver(this@MainActivity))

            // A start requested before the bind completed is run here, with the manualStart that
            // the original call passed.
            if (queuedStart) {
                queuedStart = false
                startService(queuedManualStart)
            }
        }
    }


    /**
     * The scan button changes to its stop label right away for a valid network. When unbound, the
     * service is bound and the start is queued for onServiceConnected; otherwise it is started
     * directly with the manualStart flag.
     */
    private fun myStartService(manualStart: Boolean) {
        if (currentNetworkIsValid()) {
            scanButton.text = resources.getString(R.string.txt_scan_stop)
            scanButton.isEnabled = true
        }
        if (mService == null) {
            val intent = NetworkScanService.getStartIntent(this, false)
            bindService(intent, mConnection, BIND_AUTO_CREATE)
            queuedStart = true
            queuedManualStart = manualStart
        } else {
            startService(manualStart)
        }
    }

    /**
     * The start request is forwarded to the bound service as an intent carrying the manualStart
     * flag; it does nothing while mService is null.
     */
    private fun startService(manualStart: Boolean) {
        mService?.startService(NetworkScanService.getStartIntent(this, manualStart))
    }

    override fun onStart() {
        super.onStart()
        // A stored time of 0 means no scan has finished yet, so the last-scan label stays hidden;
        // otherwise it is filled in.
        val lastScanTime = sharedPref.getLong("last_scan_time", 0L)
        if (lastScanTime != 0L) {
            setLastScanTime()
        } else {
            mLastScanTextView.visibility = View.GONE
        }
        // The service is bound on every onStart and unbound in onStop, so mService is normally
        // available while the screen is visible.
        bindService(Intent(this, NetworkScanService::class.java), mConnection, BIND_AUTO_CREATE)
    }

    /**
     * The scan button stays disabled until onScanStopped enables it again; doNotReschedule is
     * passed through to the service.
     */
    private fun stopScanning(doNotReschedule: Boolean) {
        scanButton.isEnabled = false
        progressText.setText(R.string.txt_stopping_scan)
        mService?.stopRunning(doNotReschedule)
    }

    /**
     * A full stop passes true so the service is not rescheduled, then unbinds and clears mService
     * so the next start binds again. Failures, such as unbinding when not bound, go to
     * ErrorManager.
     */
    private fun myStopService() {
        try {
            stopScanning(true)
            unbindService(mConnection)
            mService = null
        } catch (e: Exception) {
            ErrorManager.handleError(e)
        }

    }

    override fun onStop() {
        super.onStop()
        // unbindService throws if the connection is not bound, for example after myStopService has
        // already unbound it; the error is routed to ErrorManager instead of crashing.
        try {
            unbindService(mConnection)
        } catch (e: Exception) {
            ErrorManager.handleError(e)
        }
    }

    override  fun onServiceDestroyed(){
    }
    //choose which menu to show, and get access to it afterwards by "item" in onOptionsItemSelected
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        optionsMenu = menu
        return true
    }

    /**
     * Shown at most once per activity instance, and only while the first-launch prompt flag is
     * set.
     */
    private fun showVendorUpdateDialog() {
        if (promptForMACUpdate && confirmDialogFragment == null) {
            confirmDialogFragment = ConfirmUpdateDialog()
            confirmDialogFragment?.show(supportFragmentManager, TAG_CONFIRM_UPDATE_FRAGMENT)
        }
    }

    /**
     * hasHostnames is true when any listed node has a hostname different from its IP, which lets
     * the dialog know hostname-based trust is meaningful. There is no preselection, no choice
     * count and node id 0, because the choice applies to every node.
     */
    private fun showTrustDialog(title: String, type: TrustDialogFragment.Type){
        var hasHostnames = false
        for (node in recyclerViewAdapter.getAllNodes()){
            if (!node.hostnameEqualsIp()){
                hasHostnames = true
                break
            }
        }
        trustDialogFragment = TrustDialogFragment.newInstance(title,null, 0,0L, hasHostnames, type)
        trustDialogFragment?.show(supportFragmentManager,"TrustDialogFragment")
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        //if service is running, set service button as stop
        if (serviceIsAlive) {
            menu.findItem(R.id.action_modify_service)?.let{ item ->
                item.title = "Stop Service"
            }
        } else {
            menu.findItem(R.id.action_modify_service)?.let{ item ->
                item.title = "Start Service"
            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val myId = item?.itemId ?: return super.onOptionsItemSelected(item)
        return when (myId) {
            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            // Trust all and trust none share one branch. The dialog type is ALL or NONE by item
            // id, and with no nodes listed only a toast is shown.
            R.id.action_trust_all, R.id.action_trust_none -> { //Trust all or trust none
                if (recyclerViewAdapter.getAllNodes().isNotEmpty()) {
                        showTrustDialog(if (myId == R.id.action_trust_all) "Trust for all devices" else "Remove trust for all devices", if (myId == R.id.action_trust_all) TrustDialogFragment.Type.ALL else TrustDialogFragment.Type.NONE)
                } else {
                    Toast.makeText(this, "No devices found.", Toast.LENGTH_SHORT).show()
                    return true
                }
                true
            }
            R.id.action_modify_service -> {
                // A running service is stopped fully. Otherwise background location is requested
                // first on Q and later, and the service starts only if it is already granted; the
                // user has to pick the item again after granting.
                if (serviceIsAlive) {
                    myStopService()
                } else {
                    if (needToRequestBackgroundLocationPermission()) {
                        requestBackgroundLocationPermission()
                    } else {
                        myStartService(false)
                    }
                }
                true
            }
            R.id.action_update_database -> {
                // A new update starts unless the updater exists and is still working, in which
                // case only its progress dialog is shown again.
                if (nicDatabaseUpdater == null) {
                    launchDatabaseUpdater()
                } else if (!nicDatabaseUpdater!!.isWorking) {
                    launchDatabaseUpdater()
                } else {
                    progressDialog?.show()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // custom progress dialog with cancel button
    private fun initializeProgressDialog() { // Prepare the progress dialog
        progressDialog = ProgressDialog(this)
        // A ProgressDialog button normally dismisses the dialog when clicked. The listener is
        // attached to the Button itself once the dialog is shown, so MainActivityProgressDialogCancelListener
        // decides instead.
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog!!.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", Message())
        progressDialog!!.setOnShowListener { dialogInterface -> progressDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener(MainActivityProgressDialogCancelListener(this@MainActivity)) }
        // With cancel and outside touch disabled, only the Cancel button, through
        // MainActivityProgressDialogCancelListener, can end the dialog before the task finishes.
        progressDialog!!.setCancelable(false)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.setMessage("Downloading vendor list...")

    }

    private fun launchDatabaseUpdater() {
        // commitNow attaches the fragment at once, so the lookup below finds it.
        if (getDatabaseUpdaterFragment() == null) {
            //no preexisting fragment; create and use new one
            supportFragmentManager.beginTransaction().add(DatabaseUpdaterFragment(), TAG_UPDATE_TASK_FRAGMENT).commitNow()
        }
        // A fresh dialog is built for each run and then shown. execute gets the first-launch flag,
        // and the flag is cleared so later runs pass false.
        initializeProgressDialog()
        progressDialog?.show()
        getDatabaseUpdaterFragment()?.execute(firstRun)
        firstRun = false
    }

    override fun onDialogPositiveClick(nodeID: Long, selectedItems: BooleanArray?, type: TrustDialogFragment.Type) {
        // A null selection is ignored.
        if (selectedItems == null) {
            return
        }
        // ALL and NONE run a bulk task over every listed node under a blocking progress dialog,
        // and the boolean tells it whether to set trust (ALL) or remove it (NONE). SINGLE looks
        // the node up by id and skips quietly if it is no longer listed.
        if (type != TrustDialogFragment.Type.SINGLE) {
            trustProgressDialog = ProgressDialog(this)
            trustProgressDialog!!.setMessage("Please wait...")
            trustProgressDialog!!.setTitle("Processing")
            trustProgressDialog!!.show()
            TrustedSettingsBulkTask(selectedItems, type == TrustDialogFragment.Type.ALL, recyclerViewAdapter.getAllNodes(), this).execute()
        } else {
            val node = recyclerViewAdapter.getNetworkNode(nodeID)
            if (node != null) {
                TrustedSettingsIndividualTask(selectedItems, node, this).execute()
            }
            //do not display progressDialog for individual trust changes
        }
    }

    /**
     * Every row is redrawn because trust icons may have changed; the dismiss does nothing when no
     * bulk dialog was created.
     */
    override fun onFinished(updated: NetworkNode?) {
        recyclerViewAdapter.notifyItemRangeChanged(0, recyclerViewAdapter.itemCount)
        trustProgressDialog?.dismiss()
    }

    override fun onFinishedBulkTask() {
        recyclerViewAdapter.notifyItemRangeChanged(0, recyclerViewAdapter.itemCount)
        trustProgressDialog?.dismiss()
    }


    private fun setUIForNetwork(network: Network?) {
        // Scan and monitor controls are enabled only for a valid network. The monitor toggle is
        // checked only when IsMonitor is exactly true, so null counts as unmonitored.
        if (network != null && network.IsValid) {
            monitorButton.isEnabled = true
            scanButton.isEnabled = true
            monitorButton.isChecked = network.IsMonitor == true
            networkText.setTextColor(ContextCompat.getColor(this, R.color.secondary_default_material_light))
        } else {
            //Invalid SSID
            monitorButton.isEnabled = false
            scanButton.isEnabled = false
            monitorButton.isChecked = false
            networkText.setTextColor(ContextCompat.getColor(this, R.color.BackgroundAccentColor))
        }
        networkText.text = network?.Name
    }

    //Call-back methods from NicDatabaseUpdater
    override fun onProgressUpdate(vararg progress: Int) {
        // Codes: SET_INDETERMINATE switches to indeterminate and disables Cancel, and CHANGE_MAX
        // takes the new maximum from progress[1]. Any other value is the current progress.
        if (progress[0] == NicDatabaseUpdater.SET_INDETERMINATE) {
            progressDialog?.setMessage("Updating database. This may take a few seconds...")
            progressDialog?.setProgressPercentFormat(null)
            progressDialog?.setProgressNumberFormat(null)
            progressDialog?.progress = 100
            progressDialog?.max = 100
            progressDialog?.isIndeterminate = true
            val cancelButton = progressDialog?.getButton(DialogInterface.BUTTON_NEGATIVE)
            cancelButton?.isEnabled = false
        } else if (progress[0] == NicDatabaseUpdater.CHANGE_MAX) {
            // For example, CHANGE_MAX with progress[1] = 5000 sets the maximum to 5000, and a
            // following update of 1200 shows 1200 of 5000.
            progressDialog?.max = progress[1]
        } else {
            progressDialog?.progress = progress[0]
        }
    }

    override fun onCancelled() {
        Toast.makeText(this, "Update cancelled!", Toast.LENGTH_SHORT).show()
        // The finished task's fragment is removed, so the next launchDatabaseUpdater adds a new
        // one.
        if (getDatabaseUpdaterFragment()!= null){
            supportFragmentManager.beginTransaction().remove(getDatabaseUpdaterFragment()!!).commit()
        }
        progressDialog?.dismiss()
    }

    override fun onPostExecute(entriesUpdated: Int, firstRunCallBack: Boolean) {
        // A negative count signals a failed update; zero or more counts as success.
        if (entriesUpdated >= 0) {
            Toast.makeText(this, "Vendor database updated!", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "Error updating vendors.", Toast.LENGTH_SHORT).show()
        }
        if (getDatabaseUpdaterFragment()!= null){
            supportFragmentManager.beginTransaction().remove(getDatabaseUpdaterFragment()!!).commit()
        }
        progressDialog?.dismiss()
        // If this phone's vendor is still shown as the default vendor, its MAC is taken from the
        // label and looked up again with the new data. For example, "MAC: 00:11:22:33:44:55"
        // becomes "00:11:22:33:44:55"; the trim also strips control characters.
        if (mDeviceMAC.visibility == View.VISIBLE
                 && mDeviceMAC.text != null
                 && mDeviceVendor.text != null
                 && mDeviceVendor.text.toString().replace("VENDOR:", "").trim { it <= ' ' } == NetworkNode.DEFAULT_VENDOR) {
            val myNode = NetworkNode()
            myNode.MacAddress = mDeviceMAC.text.toString().replace("MAC:", "").trim { it <= ' ' }
            lifecycleScope.launch { showNetworkVendor(node = myNode, this@MainActivity) }
        }
    }

    /**
     * Both answers clear the prompt and first-run flags, so the confirm dialog is not offered
     * again in this instance; only Yes starts the update.
     */
    override fun onConfirmUpdateDialogPositiveClick() {
        launchDatabaseUpdater()
        firstRun = false
        promptForMACUpdate = false
    }

    override fun onConfirmUpdateDialogNegativeClick() {
        firstRun = false
        promptForMACUpdate = false
    }

    /**
     * The nickname is saved in a coroutine, while the adapter is updated at once without waiting
     * for the save.
     */
    override fun onDialogPositiveClick(name: String, nodeID: Long) {
        lifecycleScope.launch {
           setNickName(nodeID, name)
        }
        recyclerViewAdapter.updateNickname(nodeID, name)
    }

    override fun onMyDeviceInfoFound(node: NetworkNode?){
        val modelName = Build.MODEL
        setTextWithBoldHeader("NAME: ", modelName, mDeviceName)

        val wm = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        // ipAddress packs the IPv4 address with the lowest byte first. For example, 0x0101A8C0
        // gives the bytes C0, A8, 01, 01, which is 192.168.1.1.
        val ip = wm.connectionInfo.ipAddress
        // ipAddress holds the lowest byte first
        val ipAddress =
            byteArrayOf((ip and 0xFF).toByte(), (ip shr 8 and 0xFF).toByte(), (ip shr 16 and 0xFF).toByte(), (ip shr 24 and 0xFF).toByte())

        try {
            var ipAddressString = InetAddress.getByAddress(ipAddress).toString()
            ipAddressString = ipAddressString.replace("/", "")
            mDeviceIp.text = "IP: $ipAddressString (${getString(R.string.my_device)})"

            if (node != null) {
                val macAddressBody = node.MacAddress
                setTextWithBoldHeader("MAC: ", macAddressBody, mDeviceMAC)

                val vendorBody = node.VendorName
                setTextWithBoldHeader("VENDOR: ", vendorBody, mDeviceVendor)
            } else {
                // Without a node for this phone, only name and IP are shown.
                mDeviceMAC.visibility = View.GONE
                mDeviceVendor.visibility = View.GONE
            }
        } catch (e: UnknownHostException) {
            ErrorManager.handleError(e)
            mDeviceIp.visibility = View.GONE
            mDeviceMAC.visibility = View.GONE
            mDeviceVendor.visibility = View.GONE
        }
        // The task fragment is removed once its result is shown, so onCreate adds a new one for
        // the next activity instance.
        if (getGetDeviceInfoFragment() != null) {
            supportFragmentManager.beginTransaction().remove(getGetDeviceInfoFragment()!!).commit()
        }
    }

    /**
     * Only the header is bold. For example, "MAC: " makes characters 0 to 5 bold, and the rest of
     * the text stays plain.
     */
    internal fun setTextWithBoldHeader(header: String, otherText: String?, toSetTextIn: TextView){
        val hostNameText = SpannableStringBuilder(header + otherText)
        hostNameText.setSpan(StyleSpan(Typeface.BOLD), 0, header.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        toSetTextIn.text = hostNameText
    }

    override fun onEditNicknameClicked(nodeID: Long) {
        // Nothing opens if the node is no longer listed or has no IP address, since the dialog is
        // built from the IP.
        val node = recyclerViewAdapter.getNetworkNode(nodeID) ?: return
        val ipAddress = node.IpAddress
        if (ipAddress != null) {
            val id = node.Id
            val nicknameDialogFragment = NicknameDialogFragment.newInstance(id, ipAddress)
            nicknameDialogFragment.show(supportFragmentManager, "NicknameDialog")
        }
    }

    /**
     * The node is deleted from storage in a coroutine and taken out of the adapter right away.
     */
    override fun onRemoveNodeClicked(nodeID: Long) {
        val node = recyclerViewAdapter.getNetworkNode(nodeID)
        if (node != null) {
            lifecycleScope.launch { removeNode(node) }
            recyclerViewAdapter.removeNode(node)
        }
    }

    private fun currentNetworkIsValid(): Boolean{
        return currentNetwork?.IsValid == true
    }

    /**
     * Called when a scan starts, just before the list is cleared, so no options, trust or nickname
     * dialog stays open for a row that is about to disappear. Each tag is removed only if present.
     */
    private fun removeExistingDialogs() {
        var frag = supportFragmentManager.findFragmentByTag("OptionsDialog")
        if (frag != null) supportFragmentManager.beginTransaction().remove(frag).commit()
        frag = supportFragmentManager.findFragmentByTag("TrustDialogFragment")
        if (frag != null) supportFragmentManager.beginTransaction().remove(frag).commit()
        frag = supportFragmentManager.findFragmentByTag("NicknameDialog")
        if (frag != null) supportFragmentManager.beginTransaction().remove(frag).commit()
        frag = supportFragmentManager.findFragmentByTag("TrustDialog")
        if (frag != null) supportFragmentManager.beginTransaction().remove(frag).commit()
    }

    private fun setLastScanTime() {
        val scanTimeText =
                getString(R.string.txt_last_scan_time, dateFormat.format(sharedPref.getLong("last_scan_time", 0L)))
        val strBuilder = SpannableStringBuilder(scanTimeText)
        val bold = StyleSpan(Typeface.BOLD)
        strBuilder.setSpan(bold, 0, getString(R.string.txt_last_scan_time).indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mLastScanTextView.text = strBuilder
        mLastScanTextView.visibility = View.VISIBLE
    }

    /**
     * Scan-start callback from the service: it shows the progress views, hides the last-scan and
     * empty views, and empties the list so the new run fills it from scratch.
     */
    override fun onScanStarted() {
        if (currentNetworkIsValid()) {
            scanButton.isEnabled = true
            scanButton.text = resources.getString(R.string.txt_scan_stop)
        }
        progressText.text = resources.getString(R.string.txt_progress)
        removeExistingDialogs()
        recyclerViewAdapter.clearData()
        if (Debug.isDebuggerConnected()) {
            Toast.makeText(applicationContext, "service starting", Toast.LENGTH_LONG).show()
        }
        progressBar.visibility = View.VISIBLE
        progressText.visibility = View.VISIBLE
        mLastScanTextView.visibility = View.GONE
        emptyView.visibility = View.GONE
        ErrorManager.logToConsole(this::class.java.simpleName, "UI says scan started")
    }


    /**
     * Scan-stop callback: it hides progress, refreshes the last-scan label and puts the scan
     * button back to its start label. Both buttons are enabled only if the current network is
     * still valid.
     */
    override fun onScanStopped() {
        if (Debug.isDebuggerConnected()) {
            Toast.makeText(applicationContext, "Service is done", Toast.LENGTH_LONG).show()
        }
        progressBar.visibility = View.GONE
        progressText.visibility = View.GONE
        setLastScanTime()
        scanButton.text = resources.getString(R.string.txt_scan_start)
        if (currentNetworkIsValid()){
            scanButton.isEnabled = true
            monitorButton.isEnabled = true
        } else{
            scanButton.isEnabled = false
            monitorButton.isEnabled = false
            monitorButton.isChecked = false
        }
        networkText.text = currentNetwork?.Name
        ErrorManager.logToConsole(this::class.java.simpleName, "UI says scan stopped")
    }

    override fun onShowOptionsDialog(node: NetworkNode) {
        NodeOptionsDialogFragment.newInstance(node).show(supportFragmentManager, "OptionsDialog")
    }

    override fun onShowTrustDialog(node: NetworkNode){
        val trustList = ArrayList<Int>()
        // The single-node trust dialog is preselected with the kinds of trust the node already
        // has, out of as many choices as the trust_choices array holds.
        if (node.IsTrustedIP){
            trustList.add(TrustDialogFragment.IP_ADDRESS)
            ErrorManager.logToConsole("MainActivity","trusted ip")
        }
        if (node.IsTrustedMAC) {
            trustList.add(TrustDialogFragment.MAC_ADDRESS)
            ErrorManager.logToConsole("MainActivity","trusted mac")
        }
        TrustDialogFragment.newInstance(null, trustList, resources.getStringArray(R.array.trust_choices).size, node.Id,!node.hostnameEqualsIp(), TrustDialogFragment.Type.SINGLE).show(supportFragmentManager, "TrustDialog")
    }

    override fun onGotNetworkInfo(network: Network) {
        // The list is cleared only when one known network is replaced by a different Id; the first
        // report, with currentNetwork still null, keeps whatever the database feed has shown.
        if (currentNetwork != null && currentNetwork?.Id != network.Id)
        {
            recyclerViewAdapter.clearData() //network changed
            setEmptyView(true)
        }
        currentNetwork = network
        setUIForNetwork(network)
        searchingForNetwork = false
    }

    /**
     * Asks for fine location, with a rationale dialog first when the system says one is due. If
     * fine location is already held, it moves on to asking for background location.
     */
    private fun requestLocationPermission(): Unit {
        if (needToRequestLocationPermission()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                showNormalLocationDialog()
            } else {
                makeLocationPermissionRequest()
            }
        } else {
            requestBackgroundLocationPermission()
        }
    }

    /**
     * Checked only on O_MR1 and later; older versions never ask here.
     */
    private fun needToRequestLocationPermission(): Boolean {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
    }

    /**
     * ACCESS_BACKGROUND_LOCATION exists only from Q, so older versions report that nothing is
     * needed.
     */
    private fun needToRequestBackgroundLocationPermission(): Boolean {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Asks only while the permission is still missing, with a rationale dialog first when the
     * system says one is due.
     */
    private fun requestBackgroundLocationPermission(): Unit{
        if (needToRequestBackgroundLocationPermission()){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                showBackgroundLocationDialog()
            } else {
                makeBackgroundLocationPermissionRequest()
            }
        }

    }

    private fun showNormalLocationDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.permission_rationale))
        builder.setTitle(getString(R.string.permission_required))
        builder.setPositiveButton(getString(R.string.txt_ok)) { dialog, which -> makeLocationPermissionRequest() }
        val dialog = builder.create()
        dialog.show()
    }

    private fun showBackgroundLocationDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.background_permission_rationale))
        builder.setTitle(getString(R.string.permission_required))
        builder.setPositiveButton(getString(R.string.txt_ok)) { dialog, which -> makeBackgroundLocationPermissionRequest() }
        val dialog = builder.create()
        dialog.show()
    }

    private fun makeLocationPermissionRequest(){
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSION_REQUEST_CODE)
    }
    private fun makeBackgroundLocationPermissionRequest(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                    BACKGROUND_PERMISSION_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as not granted. On
            // a grant, NetworkInfoManager is told to refresh so the network name can be read.
            val grantStatus: Int? = grantResults.getOrNull(0)
            if (grantStatus != null && grantStatus == PackageManager.PERMISSION_GRANTED) {
                ErrorManager.logToConsole("MainActivity", "Location permission granted")
                NetworkInfoManager.getInstance(application).forceRefresh()
            }
             // The vendor prompt follows the fine-location reply whether or not it was granted,
             // and still only once.
             showVendorUpdateDialog()
        } else if (requestCode == BACKGROUND_PERMISSION_REQUEST_CODE){
            //permission result for the background location request
            val grantStatus: Int? = grantResults.getOrNull(0)
            // The background-location reply is only logged; the user starts monitoring or the
            // service again afterwards.
            if (grantStatus == null || grantStatus != PackageManager.PERMISSION_GRANTED) {
                ErrorManager.logToConsole("MainActivity", "Background location permission denied")
            } else {
                ErrorManager.logToConsole("MainActivity", "Background location permission granted")
            }
        }
    }



    companion object {
        const val IS_MANUAL_START ="isManualStart"
    }

}
