/*
 * Receives the node id, the trust flags and the dialog type on OK.
 */
package com.jaltalor.easywifialert.dialog

interface TrustDialogListener {
    fun onDialogPositiveClick(
            nodeId: Long,
            selectedItems: BooleanArray?,
            type: TrustDialogFragment.Type
    )
}
