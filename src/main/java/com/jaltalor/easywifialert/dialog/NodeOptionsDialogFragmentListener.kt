/*
 * Receives the node id chosen for nickname editing or removal.
 */
package com.jaltalor.easywifialert.dialog

interface NodeOptionsDialogFragmentListener {
    fun onEditNicknameClicked(nodeId: Long)
    fun onRemoveNodeClicked(nodeId: Long)
}
