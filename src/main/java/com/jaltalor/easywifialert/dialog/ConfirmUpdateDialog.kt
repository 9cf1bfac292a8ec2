/*
 * Shows a yes/no prompt about updating the vendor database and passes the answer to the hosting
 * context. onAttach stores the host as the listener and onDetach clears it, so a button click
 * reaches the host only while the dialog is attached.
 */
package com.jaltalor.easywifialert.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.jaltalor.easywifialert.R

class ConfirmUpdateDialog : DialogFragment() {

    private var mListener: ConfirmUpdateDialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that lacks the interface fails here, when the dialog attaches, with a message
            // naming that context, rather than later on a click.
            mListener = context as ConfirmUpdateDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ConfirmUpdateDialogListener")
        }

    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no context the base DialogFragment dialog is returned, and it has no message or
        // buttons.
        val ctx = context ?: return super.onCreateDialog(savedInstanceState)

        val builder = AlertDialog.Builder(ctx)
        builder.setMessage(getString(R.string.update_vendor_database_prompt))
                .setPositiveButton(getString(R.string.yes), object: DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        // The safe call makes a click that lands after onDetach do nothing.
                        mListener?.onConfirmUpdateDialogPositiveClick()
                    }
                })
                .setNegativeButton(getString(R.string.no), object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        mListener?.onConfirmUpdateDialogNegativeClick()
                    }
                })

        return builder.create()
    }
}
