/*
 * Tracks the Wi-Fi network the device is on and publishes it as LiveData. Construction posts the
 * invalid placeholder and then registers a Wi-Fi-only callback. onAvailable starts an IO coroutine
 * that reads the SSID, looks the name up through DatabaseDAL, stores names it has not seen before
 * and posts the result. onLost and onUnavailable cancel the service alarm and post the
 * placeholder. The alarm is set only when the stored record has IsMonitor. Instances come from the
 * SingletonHolder companion, keyed by Application.
 */
package com.jaltalor.easywifialert

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaltalor.easywifialert.datalayer.DatabaseDAL
import com.jaltalor.easywifialert.model.Network
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NetworkInfoManager(private val application: Application) {

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private val networkData = MutableLiveData<Network>()

    private val manager: ConnectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Limits callbacks to networks with Wi-Fi transport, so cellular changes never reach
     * NetworkCallback.
     */
    private val request: NetworkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()

    /**
     * Read-only view for observers; every update goes through postValue, so callers on any thread
     * can publish.
     */
    val NetworkData: LiveData<Network> = networkData

    init {
        // Gives observers a value before the first callback arrives.
        networkData.postValue(invalidNetwork)
        forceRefresh()
    }

    fun forceRefresh() {
        // One callback object is reused: on later calls it is unregistered and then registered
        // again, so only one registration is ever active.
        var cb: ConnectivityManager.NetworkCallback? = networkCallback
        if (cb !== null) manager.unregisterNetworkCallback(cb)
        if (cb === null) {
            cb = NetworkCallback()
            networkCallback = cb
        }
        manager.registerNetworkCallback(request, cb)
    }

    companion object : SingletonHolder<NetworkInfoManager, Application>(::NetworkInfoManager) {

        private val LOG_TAG: String = NetworkInfoManager::class.java.canonicalName!!
        /**
         * A single shared instance is posted for every "no network" state, so observers get the
         * same object each time.
         */
        val invalidNetwork: Network = Network()
            .apply {
                Name = "N/A"
                IsValid = false
        }
    }

    inner class NetworkCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: android.net.Network?) {
            ErrorManager.logToConsole(LOG_TAG, "Available network is $network")
            if (network != null) {
                super.onAvailable(network)
                // The lookup suspends and reaches the database, so it runs on the IO dispatcher
                // instead of the callback thread; the scope is not kept, so nothing cancels it.
                CoroutineScope(Dispatchers.IO).launch {
                    getNetworkInfo(network)
                }
            }
        }

        override fun onUnavailable() {
            ErrorManager.logToConsole(LOG_TAG, "Wifi network not found")
            ServiceAlarmManager.getInstance(application).cancelAlarm()
            networkData.postValue(invalidNetwork)
        }

        override fun onLost(network: android.net.Network) {
            ErrorManager.logToConsole(LOG_TAG, "Wifi network lost")
            ServiceAlarmManager.getInstance(application).cancelAlarm()
            networkData.postValue(invalidNetwork)
        }
    }

    private suspend fun getNetworkInfo(detectedNet: android.net.Network) {
        val network = Network()
        val capabilities = manager.getNetworkCapabilities(detectedNet)
        ErrorManager.logToConsole(LOG_TAG, "Active network is $capabilities")
        var networkName: String? = null
        if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
            ErrorManager.logToConsole(LOG_TAG, "Active network is wifi type")
            val wm = application.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val connectionInfo = wm.connectionInfo
            ErrorManager.logToConsole(LOG_TAG, "Active network connectionInfo is $connectionInfo")
            ErrorManager.logToConsole(LOG_TAG, "BSSID=${connectionInfo.bssid}; SSID=${connectionInfo.ssid}; HSSID=${connectionInfo.hiddenSSID}")
            // Each check must pass before the name is used: the SSID must be non-empty and not
            // "<unknown ssid>", and the BSSID must not equal that fixed address.
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.ssid) && connectionInfo.ssid != "<unknown ssid>" && connectionInfo.bssid != "02:00:00:00:00:00") {
                // Strips every double quote, so a quoted SSID such as "Home" becomes Home.
                networkName = connectionInfo.ssid.replace("\"", "")
                ErrorManager.logToConsole(LOG_TAG, "Found valid network $networkName")
                network.Name = networkName
                network.IsValid = true
            }
        }
        if (networkName != null) {
            // A stored record wins over the fresh object and keeps its saved settings; IsValid is
            // forced true because it is now connected.
            val dbNetwork = DatabaseDAL.getNetwork(networkName)
            if (dbNetwork != null) {
                dbNetwork.IsValid = true
                if (dbNetwork.IsMonitor) {
                    ServiceAlarmManager.getInstance(application).setAlarm()
                }
                networkData.postValue(dbNetwork)
            } else {
                // A first-seen network is saved. Id is taken only when the upsert returns one;
                // otherwise the unsaved object is posted as is.
                val newId = DatabaseDAL.upsertNetwork(network)
                if (newId != null) {
                    network.Id = newId
                }
                networkData.postValue(network)
            }
        } else {
            ErrorManager.logToConsole(LOG_TAG, "No valid network found")
            networkData.postValue(invalidNetwork)
        }
    }
}
