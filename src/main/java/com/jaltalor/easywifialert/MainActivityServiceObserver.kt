/*
 * Observer that copies each Boolean it receives into MainActivity.serviceIsAlive and then logs the
 * new value.
 */
package com.jaltalor.easywifialert

import androidx.lifecycle.Observer

internal class MainActivityServiceObserver(private val activity: MainActivity) :
	Observer<Boolean> {
	override fun onChanged(b: Boolean) {
		activity.serviceIsAlive = b
		ErrorManager.logToConsole(MainActivityServiceObserver::class.java,
			"Service alive=$b")
	}
}
