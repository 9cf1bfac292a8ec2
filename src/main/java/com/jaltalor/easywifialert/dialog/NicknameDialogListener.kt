/*
 * Receives the nickname entered for a node, with that node's id.
 */
package com.jaltalor.easywifialert.dialog

interface NicknameDialogListener {
    fun onDialogPositiveClick(
            text: String,
            nodeId: Long)
}
