/*
 * Shows the summary header row as active count over total, for example "Active (3/7)".
 */
package com.jaltalor.easywifialert

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SummaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
	private val activeTextView: TextView = itemView.findViewById(R.id.active_txt)

	fun onBind(activeCount: Int, totalCount: Int){
		activeTextView.text = "Active ($activeCount/$totalCount)"
	}


}
