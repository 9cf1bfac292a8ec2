package com.jaltalor.easywifialert

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.jaltalor.easywifialert.ErrorManager.logToConsole
import com.jaltalor.easywifialert.model.NetworkNode

/**
 * A Class defines how a network node will be shown on a RecyclerView.
 * This class simply controls the creation and functionality of each piece of a Node's Card in the interface.
 *
 * @param itemView the view that vill be shown
 * @param listener a clicklistener implemented to react to long press events.
 */
class ViewHolder internal constructor(itemView: View, listener: ListItemClickListener) :
    RecyclerView.ViewHolder(itemView) {
    private val macAddress: TextView
    private val vendorName: TextView
    private val hostName: TextView
    private val nickname: TextView
    private val seenTime: TextView
    internal val trustValue: ToggleButton
    private val ipAddress: TextView
    private val cardView: CardView
    private val backgroundLayout: ViewGroup

    /**
     * Initializes the views and passes in listeners to update the UI to the user.
     *
     * @see .trustValue
     */
    init {
        ipAddress = itemView.findViewById(R.id.ip_address)
        macAddress = itemView.findViewById(R.id.mac_address)
        vendorName = itemView.findViewById(R.id.vendor_name)
        trustValue = itemView.findViewById(R.id.toggleTrust)
        hostName = itemView.findViewById(R.id.host_name)
        nickname = itemView.findViewById(R.id.nickname)
        seenTime = itemView.findViewById(R.id.seenTime)
        cardView = itemView.findViewById(R.id.cardView)
        backgroundLayout = itemView.findViewById(R.id.backgroundLayout)

        // Returning true consumes the long press, so no normal click follows it.
        backgroundLayout.setOnLongClickListener {
            // adapterPosition is RecyclerView.NO_POSITION (-1) if this holder is no longer bound,
            // and the listener receives it unchanged.
            listener.onLongClick(it.context, adapterPosition)
            true
        }

        // Returning false lets the ToggleButton's own touch handling run after this, and on
        // ACTION_UP that handling toggles the button as well. The flip here and that toggle cancel
        // out, so the shown state changes only when initialize() rebinds it from the node's data.
        trustValue.setOnTouchListener { view, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                listener.onTrustClick(view.context, adapterPosition)
                view.playSoundEffect(SoundEffectConstants.CLICK)
                trustValue.isChecked = !trustValue.isChecked //toggled = opposite of what is, because click event happens after the actual toggle change
            }
            return@setOnTouchListener false
        }
    }

    /**
     * Sets up the ViewHolder based on the [NetworkNode] passed in.
     * Values from [NetworkNode] are loaded by this method into each view in the Node's Card.
     *
     * @param networkNode The NetwordNode to be used as the source of Information for this Card.
     * @see NetworkNode
     */
    fun initialize(networkNode: NetworkNode) {
        setTextWithBoldHeader("NAME:  ", networkNode.HostName, hostName, networkNode.IsAlive)
        setTextWithBoldHeader("MAC:  ", networkNode.MacAddress, macAddress, networkNode.IsAlive)
        setTextWithBoldHeader("VENDOR:  ", networkNode.VendorName, vendorName, networkNode.IsAlive)

        // Holders are recycled, so visibility is set on both branches. Otherwise a nickname row
        // hidden for one node would stay hidden for the next.
        if (networkNode.Nickname == null) {
            nickname.visibility = View.GONE
        } else {
            nickname.visibility = View.VISIBLE
            setTextWithBoldHeader("NICKNAME:  ", networkNode.Nickname, nickname, networkNode.IsAlive)
        }

        // A card counts as trusted if any one of the IP, MAC or hostname flags is set.
        val trusted = networkNode.IsTrustedIP || networkNode.IsTrustedMAC || networkNode.IsTrustedHostname

        if (trusted) {
            backgroundLayout.setBackgroundResource(R.drawable.node_trusted)
        } else {
            backgroundLayout.setBackgroundResource(R.drawable.node_not_trusted)
        }

        logToConsole("ViewAdapter", "Node ${networkNode.IpAddress} will be checked = $trusted")
        // The checked state is reassigned on every bind because a recycled toggle keeps the
        // previous node's state.
        trustValue.isChecked = trusted



        // This runs after the trusted/untrusted background is set, so the offline background
        // replaces it. Moving this block above that step would hide offline state.
        if (!networkNode.IsAlive) {
            backgroundLayout.setBackgroundResource(R.drawable.node_offline)
            setTextWithBoldHeader(
                "LAST CONNECTED: ",
                dateFormat.format(networkNode.LastSeen),
                seenTime,
                networkNode.IsAlive
            )
            ipAddress.text = "IP: ${networkNode.IpAddress}  (OFFLINE)"
            ipAddress.setTextColor(ContextCompat.getColor(itemView.context, R.color.offline_text))
        } else {
            setTextWithBoldHeader(
                "FIRST CONNECTED: ",
                dateFormat.format(networkNode.FirstSeen),
                seenTime,
                networkNode.IsAlive
            )
            ipAddress.text = "IP: ${networkNode.IpAddress}  (${networkNode.Status})"
            ipAddress.setTextColor(ContextCompat.getColor(itemView.context, R.color.online_text))
        }
    }

    /**
     * A utility method which refines the text view passed in to show a bold "header" string followed by a normal string.
     * Colors are also applied based on the lifestate of the Node.
     *
     * @param header A String that represents the bold header text
     * @param otherText A String that represents the normal text that follows the header part.
     * @param toSetTextIn The TextView to set the text into.
     * @param isAlive   :   a boolean that hints at whether or not this item is alive.
     *
     * @see NetworkNode
     */
    private fun setTextWithBoldHeader(
        header: String,
        otherText: String?,
        toSetTextIn: TextView,
        isAlive: Boolean
    ) {
        // String concatenation turns a null otherText into the text "null", e.g. "MAC:  " + null
        // shows "MAC:  null".
        val builder = SpannableStringBuilder(header + otherText)
        // Only the header characters are bold. For "MAC:  " that is indices 0 to 6.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from picking up the bold style.
        builder.setSpan(StyleSpan(Typeface.BOLD), 0, header.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        toSetTextIn.text = builder
        // The color is set on both branches so a recycled view never keeps the previous node's
        // color.
        if (!isAlive) {
            toSetTextIn.setTextColor(ContextCompat.getColor(itemView.context, R.color.offline_text))
        } else {
            toSetTextIn.setTextColor(ContextCompat.getColor(itemView.context, R.color.online_text))
        }
    }
}
