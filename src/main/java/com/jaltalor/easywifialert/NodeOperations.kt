/*
 * Resolves a node's host name and is run as a Callable, which returns the same NetworkNode after
 * updating it.
 */
package com.jaltalor.easywifialert

import android.content.Context
import com.jaltalor.easywifialert.model.NetworkNode
import java.net.InetAddress
import java.util.concurrent.Callable

class NodeOperations(private val networkNode: NetworkNode, private val mContext: Context, private val networkID: Long): Callable<NetworkNode> {

    // Resolves the host name for the node's IP address
    override fun call(): NetworkNode {
        try {
            // When several addresses resolve, each one overwrites HostName in turn, so the last
            // one wins. On any exception, the node comes back unchanged.
            for (host in InetAddress.getAllByName(networkNode.IpAddress)) {
                networkNode.HostName = host.hostName
            }
        } catch (e: Exception) {
            ErrorManager.handleError(e)
        }
        return networkNode
    }

}
