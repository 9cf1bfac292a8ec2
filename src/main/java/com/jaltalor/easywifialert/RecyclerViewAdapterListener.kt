/*
 * Lets the host show a node's options or trust dialog.
 */
package com.jaltalor.easywifialert

import com.jaltalor.easywifialert.model.NetworkNode

interface RecyclerViewAdapterListener {
	fun onShowOptionsDialog(networkNode: NetworkNode)
	fun onShowTrustDialog(networkNode: NetworkNode)
}
