/*
 * Writes exceptions to the Android error log with their full stack traces, while both logToConsole
 * overloads feed one shared private helper.
 */
package com.jaltalor.easywifialert

import android.util.Log

object ErrorManager {
	private val LOG_TAG: String = ErrorManager::class.java.simpleName

	fun handleError(ex: Exception) {
		Log.e(LOG_TAG, Log.getStackTraceString(ex))
	}

	fun logToConsole(logTag: String,
					 message: String) {
		logToConsoleHelper(logTag,
			message)
	}

	fun logToConsole(classWhereErrorCameFrom: Class<*>,
					 message: String) {
		// The tag is the class's simple name, without its package.
		logToConsoleHelper(classWhereErrorCameFrom.simpleName,
			message)
	}

	// Console logging is disabled.
	private fun logToConsoleHelper(logTag: String,
								   message: String) {
	}
}
