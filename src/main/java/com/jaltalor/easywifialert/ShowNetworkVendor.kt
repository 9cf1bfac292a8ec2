/*
 * Looks up a node's vendor name and shows it under a bold "VENDOR: " header in MainActivity.
 */
package com.jaltalor.easywifialert

import android.view.View
import com.jaltalor.easywifialert.datalayer.DatabaseDAL
import com.jaltalor.easywifialert.model.NetworkNode

suspend fun showNetworkVendor(node: NetworkNode,
							  activity: MainActivity) {
	val networkVendor = DatabaseDAL.getVendorName(node)
	// Nothing is shown if there is no vendor or the view is hidden; post moves the text change
	// onto the view's UI thread.
	if (networkVendor != null) if (activity.mDeviceVendor.visibility == View.VISIBLE) activity.mDeviceVendor.post {
		activity.setTextWithBoldHeader("VENDOR: ",
			networkVendor,
			activity.mDeviceVendor)
	}
}
