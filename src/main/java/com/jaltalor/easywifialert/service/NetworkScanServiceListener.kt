/*
 * Callbacks for scan start, scan stop and service destruction.
 */
package com.jaltalor.easywifialert.service

interface NetworkScanServiceListener {
    fun onScanStarted()
    fun onScanStopped()
    fun onServiceDestroyed()
}
