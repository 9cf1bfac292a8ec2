/*
 * Callback a bulk trust task calls once all its writes have run.
 */
package com.jaltalor.easywifialert.tasks

interface TrustedSettingsBulkTaskListener {
    fun onFinishedBulkTask()
}
