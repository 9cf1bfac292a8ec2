/*
 * Retained fragment that starts a FindInfoTask on the IO dispatcher in onCreate and forwards the
 * device info it finds to the host activity. The result is cached in DeviceInfo, so a host that
 * attaches after the lookup has finished, for example after a configuration change, still receives
 * it in onAttach. getDeviceInfo returns the same cached value.
 */
package com.jaltalor.easywifialert.tasks

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.jaltalor.easywifialert.ErrorManager
import com.jaltalor.easywifialert.model.NetworkNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GetMyDeviceInfoTask : Fragment(), DeviceInfoListener {
    private lateinit var mTask: FindInfoTask
    private var DeviceInfo: NetworkNode? = null
    private var mListener: DeviceInfoListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mListener = context as DeviceInfoListener
            // Replays the cached result to the new host; a null result is not replayed.
            if (DeviceInfo != null && mListener != null) {
                mListener!!.onMyDeviceInfoFound(DeviceInfo)
            }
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
        mTask = FindInfoTask(this)
        lifecycleScope.launch(Dispatchers.IO) {
            mTask.execute()
        }
    }

    override fun onMyDeviceInfoFound(networkNode: NetworkNode?) {
        DeviceInfo = networkNode
        lifecycleScope.launch(Dispatchers.Main) {
            mListener?.onMyDeviceInfoFound(networkNode)
        }
    }

    fun getDeviceInfo(): NetworkNode? {
        return DeviceInfo
    }
}
