/*
 * Reports every broadcast through ErrorManager, then passes only those whose action is in the
 * list, with the intent unchanged, to BootService as queued work.
 */
package com.jaltalor.easywifialert.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.jaltalor.easywifialert.ErrorManager
import com.jaltalor.easywifialert.service.BootService

/**
 * Hands supported broadcasts over to the [BootService].
 */
class BootReceiver: BroadcastReceiver() {

    private val supportedActions: List<String> = listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED, "servicerestart")

    override fun onReceive(context: Context?, intent: Intent?) {
        ErrorManager.logToConsole(this::class.java, "OnReceive called")
        if (context == null || intent == null) {
            return
        }

        // A null action never matches the list, so such intents are dropped.
        if (supportedActions.contains(intent.action)) {
            BootService.enqueueWork(context, intent)
        }
    }
}
