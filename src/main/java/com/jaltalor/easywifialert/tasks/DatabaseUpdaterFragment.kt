/*
 * Retained fragment that runs a NicDatabaseUpdater on the IO dispatcher and passes its callbacks
 * to the attached host on the main thread. The fragment is the updater's listener, and because the
 * instance is retained the task outlives configuration changes. onAttach and onDetach swap the
 * host reference, so callbacks go to the current host and are dropped while none is attached.
 */
package com.jaltalor.easywifialert.tasks

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.jaltalor.easywifialert.ErrorManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DatabaseUpdaterFragment : Fragment(), NicDatabaseUpdaterListener {
    private var mFirstRun = false
    val task = NicDatabaseUpdater(this)
    private var mListener: NicDatabaseUpdaterListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host must implement NicDatabaseUpdaterListener; if it does not, the cast failure
            // is reported and mListener stays null.
            mListener = context as NicDatabaseUpdaterListener
        } catch (e: ClassCastException) {
            ErrorManager.handleError(e)
        }

    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    fun execute(firstRun: Boolean) {
        // Stored so that onPostExecute can report the caller's flag.
        mFirstRun = firstRun
        lifecycleScope.launch(Dispatchers.IO) {
            task.execute()
        }
    }

    fun cancel() {
        task.cancel()
    }

    override fun onProgressUpdate(vararg values: Int) {
        if (mListener != null) {
            lifecycleScope.launch(Dispatchers.Main) {
                mListener?.onProgressUpdate(*values)
            }
        }
    }

    override fun onCancelled() {
        if (mListener != null) {
            lifecycleScope.launch(Dispatchers.Main) {
                mListener?.onCancelled()
            }
        }
    }

    override fun onPostExecute(entriesUpdated: Int, firstRun: Boolean) {
        if (mListener != null) {
            lifecycleScope.launch(Dispatchers.Main) {
                // Passes the flag saved by execute, not the firstRun argument.
                mListener?.onPostExecute(entriesUpdated, mFirstRun)
            }
        }
    }
}
