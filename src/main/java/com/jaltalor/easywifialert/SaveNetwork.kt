package com.jaltalor.easywifialert

import com.jaltalor.easywifialert.datalayer.DatabaseDAL
import com.jaltalor.easywifialert.model.Network

/**
 * Saves the network through DatabaseDAL.upsertNetwork; call it from a coroutine.
 */
suspend fun saveNetwork(network: Network) {
	DatabaseDAL.upsertNetwork(network)
}
