/*
 * Copies the checked dialog options into one node's IP and MAC trust flags, then stores both flags
 * off the main thread. The listener then receives that same updated node on the main thread.
 */
package com.jaltalor.easywifialert.tasks

import android.os.AsyncTask
import com.jaltalor.easywifialert.datalayer.DatabaseDAL
import com.jaltalor.easywifialert.dialog.TrustDialogFragment
import com.jaltalor.easywifialert.model.NetworkNode
import kotlinx.coroutines.runBlocking

class TrustedSettingsIndividualTask(
    private val options: BooleanArray,
    private val node: NetworkNode,
    private val listener: TrustedSettingsIndividualTaskListener
) : AsyncTask<Void, Void, Boolean>() {
    protected override fun doInBackground(vararg voids: Void): Boolean {
        // Both flags are always set, so an unchecked option clears that trust rather than leaving
        // it as it was.
        node.IsTrustedIP = options[TrustDialogFragment.IP_ADDRESS]
        node.IsTrustedMAC = options[TrustDialogFragment.MAC_ADDRESS]
        runBlocking {
            DatabaseDAL.setIPTrusted(node, node.IsTrustedIP)
            DatabaseDAL.setMACTrusted(node, node.IsTrustedMAC)
        }
        // Always true; the writes have ended by now.
        return true
    }

    protected override fun onPostExecute(result: Boolean) {
        listener.onFinished(node)
    }
}
