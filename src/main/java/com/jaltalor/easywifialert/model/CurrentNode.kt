package com.jaltalor.easywifialert.model

/**
 * Simple data class for [NetworkNode].
 * After all [NetworkNode] are populated, there is
 * a node that is consider the current node. Which
 * is the node that the device running the app is.
 */
data class CurrentNode(val Id: Long)
