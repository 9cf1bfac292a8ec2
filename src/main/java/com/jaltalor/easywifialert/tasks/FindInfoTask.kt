/*
 * Reads this device's Wi-Fi MAC address from the wlan0 sysfs file, looks up its vendor name in the
 * database and hands the result to the listener. Open and read failures are only reported and
 * leave the address null, so the listener then receives null instead of a node.
 */
package com.jaltalor.easywifialert.tasks

import com.jaltalor.easywifialert.ErrorManager
import com.jaltalor.easywifialert.datalayer.DatabaseDAL
import com.jaltalor.easywifialert.model.NetworkNode
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException

class FindInfoTask(private val listener: DeviceInfoListener) {
    private var bufferedReader: BufferedReader? = null

    suspend fun execute() {
        var networkNode: NetworkNode? = null
        var myMacAddress: String? = null
        try {
            bufferedReader = BufferedReader(FileReader("/sys/class/net/wlan0/address"))
            try {
                myMacAddress = bufferedReader!!.readLine()
            } catch (e: IOException) {
                ErrorManager.handleError(e)
            }

        } catch (e: FileNotFoundException) {
            ErrorManager.handleError(e)
        } finally {
            // Closes the reader whenever it was opened, even if readLine failed.
            try {
                if (bufferedReader != null) {
                    bufferedReader!!.close()
                }
            } catch (e: IOException) {
                ErrorManager.handleError(e)
            }

        }

        if (myMacAddress != null) {
            networkNode = NetworkNode()
            // The address is upper-cased before the vendor lookup, so for example "ab:cd" becomes
            // "AB:CD".
            networkNode.MacAddress = myMacAddress.toUpperCase()
            networkNode.VendorName = DatabaseDAL.getVendorName(networkNode)
        }

        listener.onMyDeviceInfoFound(networkNode)
    }
}
