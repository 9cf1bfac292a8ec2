package com.jaltalor.easywifialert

import com.jaltalor.easywifialert.datalayer.DatabaseDAL
import com.jaltalor.easywifialert.model.Network

/**
 * Accepts null and passes it unchanged to DatabaseDAL.upsertNetwork.
 */
suspend fun saveNetwork(network: Network?) {
	DatabaseDAL.upsertNetwork(network)
}
