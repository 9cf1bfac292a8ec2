/*
 * Callback interface for two list-item actions, each given a Context and the item's index.
 */
package com.jaltalor.easywifialert

import android.content.Context

interface ListItemClickListener {
	fun onTrustClick(context: Context,
					 index: Int)

	fun onLongClick(context: Context,
					index: Int)
}
