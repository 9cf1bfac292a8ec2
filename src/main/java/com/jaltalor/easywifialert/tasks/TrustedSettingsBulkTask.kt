/*
 * Sets the IP and MAC trust flags of many nodes to one value off the main thread, then notifies
 * the listener on the main thread. The checked dialog options decide which flag is written. With
 * neither option checked, nothing is stored but the listener still fires.
 */
package com.jaltalor.easywifialert.tasks

import android.os.AsyncTask
import com.jaltalor.easywifialert.datalayer.DatabaseDAL
import com.jaltalor.easywifialert.dialog.TrustDialogFragment
import com.jaltalor.easywifialert.model.NetworkNode
import kotlinx.coroutines.runBlocking

class TrustedSettingsBulkTask(
    private val options: BooleanArray,
    private val trusted: Boolean,
    private val nodes: List<NetworkNode>,
    private val listener: TrustedSettingsBulkTaskListener
) : AsyncTask<Void, Void, Boolean>() {
    protected override fun doInBackground(vararg voids: Void): Boolean {
        val ipSelected = options[TrustDialogFragment.IP_ADDRESS]
        val macSelected = options[TrustDialogFragment.MAC_ADDRESS]
        // The writes end before this method returns, so the listener sees them stored.
        runBlocking {
            // An empty node list writes nothing.
            for (node in nodes) {
                if (ipSelected) {
                    DatabaseDAL.setIPTrusted(node, trusted)
                }
                if (macSelected) {
                    DatabaseDAL.setMACTrusted(node, trusted)
                }
            }
        }
        // Always true, and onPostExecute ignores the result.
        return true
    }

    protected override fun onPostExecute(result: Boolean) {
        listener.onFinishedBulkTask()
    }
}
