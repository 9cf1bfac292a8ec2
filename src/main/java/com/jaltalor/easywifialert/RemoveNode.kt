/*
 * Suspending wrapper that passes a NetworkNode to DatabaseDAL.removeNode, so it must be called
 * from a coroutine.
 */
package com.jaltalor.easywifialert

import com.jaltalor.easywifialert.datalayer.DatabaseDAL
import com.jaltalor.easywifialert.model.NetworkNode

suspend fun removeNode(networkNode: NetworkNode) {
	DatabaseDAL.removeNode(networkNode)
}
