/*
 * Asks the user for a nickname for one network node, with the node's IP shown in the title.
 * newInstance puts the node id and IP in the arguments bundle, onCreate reads them into fields,
 * and onCreateDialog builds a dialog with a text field. On OK, text that is not blank goes to the
 * host, which onAttach captured as NicknameDialogListener, together with the node id. Blank text
 * only shows a toast.
 */
package com.jaltalor.easywifialert.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.jaltalor.easywifialert.R

class NicknameDialogFragment : DialogFragment() {

    private var mNodeId: Long? = null
    private var mIp: String? = null

    /**
     * Public and mutable. onAttach sets it to the host and onDetach clears it.
     */
    var mListener: NicknameDialogListener? = null

    companion object {

        private const val KEY_NODE_ID = "node_id"
        private const val KEY_IP = "ip"

        fun newInstance(nodeId: Long, ipString: String): NicknameDialogFragment {
            val fragment = NicknameDialogFragment()

            val args = Bundle()
            args.putLong(KEY_NODE_ID, nodeId)
            args.putString(KEY_IP, ipString)
            fragment.arguments = args


            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance is kept across configuration changes, so mNodeId and mIp stay set.
        retainInstance = true
        val args = arguments
        // When arguments exist but the key is absent, getLong returns 0. mNodeId is null only when
        // there are no arguments.
        mNodeId = args?.getLong(KEY_NODE_ID)
        mIp = args?.getString(KEY_IP)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mListener = context as NicknameDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement NicknameDialogListener")
        }

    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = context ?: return super.onCreateDialog(savedInstanceState)

        // The parent is null because the AlertDialog hosts this view.
        val textEntryView = LayoutInflater.from(
                activity).inflate(R.layout.nickname_dialog, null)
        val userInput = textEntryView.findViewById<EditText>(R.id.inputText)

        val builder = AlertDialog.Builder(ctx)
        builder.setView(textEntryView)

        builder.setPositiveButton(R.string.txt_ok,
                object: DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        val result = userInput.text.toString()
                        // Input such as "   " trims to empty and gets the toast. The AlertDialog
                        // button still closes the dialog, so the user has to open it again.
                        if (result.trim().isEmpty()) {
                            Toast.makeText(activity, getString(
                                    R.string.blank_nickname),
                                    Toast.LENGTH_LONG).show()
                        } else {
                            // The untrimmed text is sent, so surrounding spaces are kept. If
                            // mNodeId is null, nothing is sent.
                            mNodeId?.let { mListener?.onDialogPositiveClick(userInput.text.toString(), it) }
                        }
                    }
                })

        builder.setNegativeButton(R.string.txt_cancel,
                object:  DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        dismiss()
                    }
                })


        // mIp is substituted into the enter_nickname format string to make the title.
        builder.setTitle(getString(R.string.enter_nickname, mIp))

        return builder.create()
    }


}
