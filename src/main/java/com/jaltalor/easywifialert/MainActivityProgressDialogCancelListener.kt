/*
 * Click listener that cancels MainActivity's database-updater fragment, and does nothing when
 * there is none.
 */
package com.jaltalor.easywifialert

import android.view.View

internal class MainActivityProgressDialogCancelListener(private val activity: MainActivity) :
	View.OnClickListener {
	override fun onClick(view: View) {
		activity.getDatabaseUpdaterFragment()?.cancel()
	}
}
