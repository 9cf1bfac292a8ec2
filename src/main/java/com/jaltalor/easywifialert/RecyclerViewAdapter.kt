package com.jaltalor.easywifialert

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jaltalor.easywifialert.model.NetworkNode

/**
 * Rows are kept as the summary at index 0, then alive nodes in IP order, then offline nodes in IP
 * order.
 */
class RecyclerViewAdapter(private val listener: RecyclerViewAdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
	ListItemClickListener {
	private val mItems  = mutableListOf<AdapterItem>()
	private val TAG = RecyclerViewAdapter::class.java.simpleName
	/**
	 * Upsert uses this as the border between the alive and offline sections.
	 */
	private var indexForMaxAlive = 0 //index of the most bottom alive node

	enum class ViewType {
		NODE,
		SUMMARY
	}

	override fun onLongClick(context: Context, index: Int) {
		val item = mItems[index]
		if(item is NetworkNode){
			listener.onShowOptionsDialog(item)
		}
	}

	override fun onTrustClick(context: Context, index: Int) {
		val item = mItems[index]
		if(item is NetworkNode){
			listener.onShowTrustDialog(item)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return if(viewType == ViewType.SUMMARY.ordinal){
			val itemView = LayoutInflater.from(parent.context).inflate(R.layout.active_item, parent, false)
			SummaryViewHolder(itemView)
		} else {
			val itemView = LayoutInflater.from(parent.context).inflate(R.layout.node_item, parent, false)
			ViewHolder(itemView, this)
		}
	}

	override fun getItemCount(): Int {
		return mItems.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = mItems[position]
		if(holder is SummaryViewHolder){
			// Counts alive nodes across the list; the total excludes the summary row.
			var active = 0
			mItems.forEach {
				if(it is NetworkNode){
					if(it.IsAlive) active += 1
				}
			}
			holder.onBind(active, mItems.size - 1)
		} else if (holder is ViewHolder && item is NetworkNode) {
			holder.initialize(item)
		}
	}

	override fun getItemViewType(position: Int): Int {
		// The summary row is always the first row.
		return if(position == 0) ViewType.SUMMARY.ordinal else ViewType.NODE.ordinal
	}

	fun upsertNode(node: NetworkNode){
		ErrorManager.logToConsole(TAG, "Upserting node $node")
		val size = mItems.size
		// The first node also brings in the summary row that sits ahead of it.
		if(size == 0){
			//Add summary item and first node item
			mItems.add(SummaryItem())
			notifyItemInserted(0)
			mItems.add(node)
			notifyItemInserted(1)
			// An offline first node leaves the alive section empty.
			indexForMaxAlive = if (node.IsAlive) 1 else 0
		} else {
			// Finding the node relies on NetworkNode equality.
			val ndx = mItems.indexOf(node)
			if (ndx >= 0) { //node is in list
				ErrorManager.logToConsole(TAG, "Node ${node.IpAddress} is already in the list")
				// Replace in place only when the node's alive state still matches the section it
				// sits in.
				if (node.IsAlive && ndx > indexForMaxAlive || !node.IsAlive && ndx <= indexForMaxAlive) {
					// It changed state, so it is taken out and inserted again in the other section.
					removeNode(node)
					upsertNode(node)
					return
				}
				mItems[ndx] = node
				notifyItemChanged(ndx)
			} else {
				//Find the insert position by IP order within the alive or offline section
				var currndx = -1
				val nodeIpAddress = node.IpAddress ?: "0.0.0.0"
				val nodeIPValue = ipToLong(nodeIpAddress)
				val firstIndex: Int
				val lastIndex: Int
				if(node.IsAlive){
					firstIndex = 0
					lastIndex = indexForMaxAlive
				} else {
					firstIndex = indexForMaxAlive + 1
					lastIndex = mItems.size - 1
				}
				// Scans only the section matching the node's alive state.
				for(i in firstIndex..lastIndex){
					val item = mItems[i]
					if(item is NetworkNode){
						val nextNode = mItems.getOrNull(i+1) as? NetworkNode
						val currentIpAddress = item.IpAddress ?: "0.0.0.0"
						val currentIPValue = ipToLong(currentIpAddress)
						//Assign next node ip address, -1 when there is no next node
						var nextIPValue: Long =
						if(i >= mItems.size-1){
							-1L
						} else {
							val nextIpAddress = nextNode?.IpAddress ?: "0.0.0.0"
							ipToLong(nextIpAddress)
						}
						//In the alive section an offline next node marks its end
						if(lastIndex == indexForMaxAlive && nextIPValue != -1L){
							if(nextNode?.IsAlive == false){
								nextIPValue = -1L
							}
						}
						//if our node ip is lower than current item
						if(nodeIPValue < currentIPValue){
							// Inserting at or above the border pushes the last alive node down by
							// one.
							if(node.IsAlive){ indexForMaxAlive ++ }
							currndx = i
							break
						}
						//if node is between current and next item
						if(currentIPValue + 1 <= nodeIPValue && nodeIPValue <= nextIPValue){
							if(node.IsAlive){ indexForMaxAlive ++ }
							currndx = i + 1
							break
						}
						//if there is no next item to compare
						if(nextIPValue == -1L){
							if(node.IsAlive){ indexForMaxAlive = i + 1 }
							currndx = i+1
							break
						}
					}
				}
				if(currndx >= 0){
					ErrorManager.logToConsole(TAG, "Added node ${node.IpAddress} at location $currndx")
					mItems.add(currndx, node)
					notifyItemInserted(currndx)
				} else {
					// No slot found: an alive node goes at the end of the alive section, any other
					// at the end of the list.
					val endIndex = if(node.IsAlive) ++indexForMaxAlive else mItems.size
					mItems.add(endIndex, node)
					notifyItemInserted(endIndex)
					ErrorManager.logToConsole(TAG, "Added node ${node.IpAddress} at the end of its section = $endIndex")
				}
				// Each insert changes the summary counts.
				notifyItemChanged(0)
				ErrorManager.logToConsole(TAG, "Max index is now at: $indexForMaxAlive")
			}
		}
	}

	fun getNetworkNode(id: Long): NetworkNode? {
		for(item in mItems){
			if(item is NetworkNode){
				if(item.Id == id){
					return item
				}
			}
		}
		return null
	}

	private fun ipToLong(ip: String): Long{
		var num: Long = 0
		try {
			val ps = ip.split(".")
			ps.reversed().forEachIndexed { i: Int, s: String ->
				val part = s.toLong() shl (i * 8)
				num += part
			}
		} catch (ignored: Exception){
		}
		return num
	}

	fun updateNickname(nodeId: Long, nickname: String) {
		val size = mItems.size
		if(size-1 < 0) return //No items
		for(i in 0..size-1){
			val node = mItems[i] as? NetworkNode
			if(node != null && node.Id == nodeId){
				node.Nickname = nickname
				notifyItemChanged(i)
				break //Stop the loops
			}
		}
	}

	fun removeNode(networkNode: NetworkNode?) {
		if(networkNode == null) return
		val indx = mItems.indexOf(networkNode)
		if(indx >= 0){
			mItems.removeAt(indx)
			notifyItemRemoved(indx)
			// Removing an alive node moves the border up by one; the summary counts change too.
			if(indx <= indexForMaxAlive){ indexForMaxAlive -- }
			notifyItemChanged(0)
		}
	}

	fun getAllNodes(): List<NetworkNode> {
		return mItems.mapNotNull { it as? NetworkNode }
	}

	fun clearData() {
		mItems.clear()
		// With the list empty, the next upsert rebuilds the summary row.
		indexForMaxAlive = 0
		notifyDataSetChanged()
	}


}
