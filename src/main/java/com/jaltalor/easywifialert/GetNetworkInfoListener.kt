/*
 * Single-method callback interface that hands a Network to its implementer.
 */
package com.jaltalor.easywifialert

import com.jaltalor.easywifialert.model.Network

interface GetNetworkInfoListener {
	fun onGotNetworkInfo(network: Network)
}
