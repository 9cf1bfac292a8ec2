/*
 * Handles notification actions that mark a node's MAC or IP as trusted. onReceive requires the
 * node id extra and one of the two trust actions. updateDatabase then finds the node on an IO
 * coroutine and saves the flag through DatabaseDAL. Finally it cancels the notification on the
 * main thread. The companion strings are the action names and extra keys the sending intent must
 * use.
 */
package com.jaltalor.easywifialert.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.jaltalor.easywifialert.datalayer.DatabaseDAL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        // Only NODE_ID is required here; a missing NOTIFICATION_ID falls back to -1 below.
        if (context == null || intent == null || !intent.hasExtra(NODE_ID) || action == null) {
            return
        }

        if (action == TRUST_MAC || action == TRUST_IP) {
            updateDatabase(
                    context,
                    intent.getLongExtra(NODE_ID, -1L),
                    action,
                    intent.getIntExtra(NOTIFICATION_ID, -1)
            )
        }
    }

    private fun updateDatabase(
            context: Context,
            nodeId: Long,
            action: String,
            notificationId: Int
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val knownList = DatabaseDAL.getAllNodes()
            // Scans the whole node list by id; an unknown id, including the -1 default, matches
            // nothing, so neither the flag nor the notification changes.
            val thisNode = knownList.firstOrNull { it.Id == nodeId }

            if (thisNode != null) {
                if (action == TRUST_MAC) {
                    DatabaseDAL.setMACTrusted(thisNode, true)
                } else if (action == TRUST_IP) {
                    DatabaseDAL.setIPTrusted(thisNode, true)
                }

                withContext(Dispatchers.Main) {
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(notificationId)
                }
            }
        }
    }

    companion object {
        const val NODE_ID = "nodeId"
        const val TRUST_MAC = "mac"
        const val TRUST_IP = "ip"
        const val NOTIFICATION_ID = "notificationId"
    }
}
