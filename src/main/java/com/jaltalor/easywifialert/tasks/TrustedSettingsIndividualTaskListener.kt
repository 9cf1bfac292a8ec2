/*
 * Callback that receives the node whose trust flags were just stored.
 */
package com.jaltalor.easywifialert.tasks

import com.jaltalor.easywifialert.model.NetworkNode

interface TrustedSettingsIndividualTaskListener {
    fun onFinished(node: NetworkNode?)
}
