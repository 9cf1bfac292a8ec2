/*
 * Progress, cancellation and completion callbacks for the NIC database update.
 */
package com.jaltalor.easywifialert.tasks

interface NicDatabaseUpdaterListener {
    fun onProgressUpdate(vararg values: Int)

    fun onCancelled()

    fun onPostExecute(entriesUpdated: Int, firstRun: Boolean)
}
