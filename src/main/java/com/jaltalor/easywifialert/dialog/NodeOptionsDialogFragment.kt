/*
 * Offers two actions for one network node, editing its nickname or removing it, in a dialog built
 * from a custom layout with no dialog buttons. newInstance stores only the node's Id in the
 * arguments and onCreate reads it back. A tap on either view in the layout sends that id to the
 * host, which onAttach captured as NodeOptionsDialogFragmentListener, and then dismisses the
 * dialog.
 */
package com.jaltalor.easywifialert.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.DialogFragment
import com.jaltalor.easywifialert.R
import com.jaltalor.easywifialert.model.NetworkNode

class NodeOptionsDialogFragment : DialogFragment() {

    private var mListener: NodeOptionsDialogFragmentListener? = null
    private var mNetworkNodeId: Long? = null

    companion object {

        private const val NETWORK_ID_KEY = "node"

        fun newInstance(networkNode: NetworkNode): NodeOptionsDialogFragment {
            val fragment = NodeOptionsDialogFragment()

            val args = Bundle()
            args.putLong(NETWORK_ID_KEY, networkNode.Id)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and therefore mNetworkNodeId, across configuration changes.
        retainInstance = true

        val args = arguments
        // A missing key gives 0 from getLong. The field is null only when there are no arguments.
        mNetworkNodeId = args?.getLong(NETWORK_ID_KEY)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mListener = context as NodeOptionsDialogFragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement NodeOptionsDialogFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context the plain base dialog is returned, and it has none of the option
        // views.
        val ctx = context ?: return super.onCreateDialog(savedInstanceState)

        // Pass null as the parent view because its going in the dialog layout
        val view = LayoutInflater.from(activity).inflate(R.layout.node_options_dialog, null)
        val builder = AlertDialog.Builder(ctx)

        view.findViewById<View>(R.id.edit_nickname).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The listener is called only when both the id and the listener are non-null. The
                // dialog is dismissed either way.
                mNetworkNodeId?.let { mListener?.onEditNicknameClicked(it) }
                dismiss()
            }
        })

        view.findViewById<View>(R.id.remove).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                mNetworkNodeId?.let { mListener?.onRemoveNodeClicked(it) }
                dismiss()
            }
        })

        builder.setView(view)

        return builder.create()
    }
}
