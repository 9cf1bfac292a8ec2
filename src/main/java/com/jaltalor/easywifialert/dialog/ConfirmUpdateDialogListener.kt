/*
 * Callbacks a host implements to receive the update prompt's answer.
 */
package com.jaltalor.easywifialert.dialog

interface ConfirmUpdateDialogListener {
    fun onConfirmUpdateDialogPositiveClick()
    fun onConfirmUpdateDialogNegativeClick()
}
