/*
 * Restarts the network scan service from a queued job, but only when a stored preference says it
 * was running. enqueueWork queues the intent under a fixed job ID, and onHandleWork then reads
 * that preference and starts the service.
 */
package com.jaltalor.easywifialert.service

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.JobIntentService
import androidx.preference.PreferenceManager
import com.jaltalor.easywifialert.ErrorManager
import com.jaltalor.easywifialert.R

class BootService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        ErrorManager.logToConsole(TAG, "onHandleWork called")
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        // The default is false, so a missing preference means nothing is started.
        val wasRunning = sharedPref.getBoolean(getString(R.string.pref_key_was_running), false)

        if (!wasRunning) return

        val intentServ = NetworkScanService.getStartIntent(this, false, true)
        // Android O and later block plain background service starts, so the foreground variant is
        // used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intentServ)
        } else {
            startService(intentServ)
        }
    }

    companion object {
        private val TAG = BootService::class.java.simpleName
        private const val JOB_ID = 1

        fun enqueueWork(context: Context, work: Intent) {
            ErrorManager.logToConsole(TAG, "enqueueWork called")
            enqueueWork(context, BootService::class.java, JOB_ID, work)
        }
    }
}
