/*
 * Lets the user tick trust options for a network node in a multi-choice dialog and returns the
 * ticks to the host. newInstance turns a list of selected indexes into a BooleanArray and stores
 * it in the arguments with the title, node id, length and the Type ordinal. onCreateDialog
 * rebuilds the checked state and the type from those arguments. Checkbox clicks update
 * mSelectedItems in place, and OK passes the node id, that array and the type to the
 * TrustDialogListener captured in onAttach.
 */
package com.jaltalor.easywifialert.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.jaltalor.easywifialert.R

/**
 * Dialog Fragment which displays multiple choices for a user to
 * select whether they would like the identified network node to
 * be labeled as trusted.
 */
class TrustDialogFragment : DialogFragment() {

    /**
     * One flag per choice index. This same array is given to setMultiChoiceItems and sent on OK.
     */
    private var mSelectedItems: BooleanArray? = null
    private var mType = Type.SINGLE

    /**
     * This class only stores the Type by ordinal, restores it, and passes it unchanged to the
     * listener.
     */
    enum class Type {
        SINGLE,
        ALL,
        NONE
    }

    /**
     * Read from the arguments in onCreateDialog, before the dialog can be shown. It is 0 until
     * then.
     */
    private var nodeID: Long = 0
    private var mListener: TrustDialogListener? = null

    companion object {

        val IP_ADDRESS = 0
        val MAC_ADDRESS = 1

        private const val CHECKED_KEY = "checked"
        private const val TITLE_KEY = "title"
        private const val TYPE_KEY = "type"
        private const val NODE_ID_KEY = "nodeID"
        private const val LENGTH_KEY = "length"

        fun newInstance(
                title: String?,
                selectedChoices: ArrayList<Int>?,
                length: Int,
                nodeID: Long,
                showHostName: Boolean,
                type: Type): TrustDialogFragment {

            val fragment = TrustDialogFragment()

            val args = Bundle()
            args.putString(TITLE_KEY, title)

            var booleans: BooleanArray? = null
            // A null list or a length of 0 leaves booleans null, and onCreateDialog then builds
            // defaults. For example, selectedChoices [1] with length 2 gives [false, true]. An
            // index at or above length throws.
            if (selectedChoices != null && length > 0) {
                booleans = BooleanArray(length)
                for (integer in selectedChoices) {
                    booleans[integer] = true
                }
            }

            args.putBooleanArray(CHECKED_KEY, booleans)
            args.putLong(NODE_ID_KEY, nodeID)
            args.putInt(LENGTH_KEY, length)
            // Stored as an ordinal, so reordering the enum changes which Type is restored.
            args.putInt(TYPE_KEY, type.ordinal)

            fragment.arguments = args

            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mListener = context as TrustDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement TrustDialogListener")
        }

    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        val context = context

        if (args == null || context == null) {
            return super.onCreateDialog(savedInstanceState)
        }

        val length = args.getInt(LENGTH_KEY)
        val title = args.getString(TITLE_KEY) ?: getString(R.string.choose_from_options)
        // A missing key reads as 0, which is SINGLE. An ordinal that no Type has also falls back
        // to SINGLE.
        mType = Type.values().firstOrNull { it.ordinal == args.getInt(TYPE_KEY, 0) } ?: Type.SINGLE

        // With no stored array, the flags are all false: length of them if length is positive,
        // otherwise one per trust_choices entry.
        mSelectedItems = if (args.getBooleanArray(CHECKED_KEY) == null) {
            if (length > 0) BooleanArray(length)
            else BooleanArray(resources.getStringArray(R.array.trust_choices).size)
        } else args.getBooleanArray(CHECKED_KEY)

        // Only the first two trust choices are offered
        val items = Array<CharSequence>(2) { "" }
        // Only indexes 0 and 1 of trust_choices are listed. Any flags beyond index 1 stay as given
        // and still reach the listener.
        for (i in 0..1) {
            items[i] = resources.getStringArray(R.array.trust_choices)[i]
        }

        val builder = AlertDialog.Builder(context)
        builder.setPositiveButton(R.string.txt_ok, object : DialogInterface.OnClickListener {
            // run {} makes the expression Unit when mListener is null, so a click then does
            // nothing.
            override fun onClick(dialog: DialogInterface, id: Int) =
                mListener?.onDialogPositiveClick(
                        nodeID,
                        this@TrustDialogFragment.mSelectedItems,
                        this@TrustDialogFragment.mType) ?: run {}
        })

        builder.setNegativeButton(R.string.txt_cancel,
                object: DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        this@TrustDialogFragment.dismiss()
                    }
                })

        // The OK listener reads nodeID when it is clicked, so setting it after the listener is
        // created still sends this value.
        nodeID = args.getLong(NODE_ID_KEY)
        builder.setTitle(title)
        builder.setMultiChoiceItems(items, mSelectedItems,
                object : DialogInterface.OnMultiChoiceClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
                        // This keeps mSelectedItems in step with the list, so OK reports the
                        // current ticks.
                        mSelectedItems?.set(which, isChecked)
                    }
                })

        return builder.create()
    }
}
