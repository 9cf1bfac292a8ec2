/*
 * Callback that receives this device's node, or null if none was found.
 */
package com.jaltalor.easywifialert.tasks

import com.jaltalor.easywifialert.model.NetworkNode

interface DeviceInfoListener {
    fun onMyDeviceInfoFound(networkNode: NetworkNode?)
}
