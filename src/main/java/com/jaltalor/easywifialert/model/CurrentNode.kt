package com.jaltalor.easywifialert.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.CURRENT_NODES_TABLE

/**
 * Simple data class for [NetworkNode].
 * After all [NetworkNode] are populated, there is
 * a node that is consider the current node. Which
 * is the node that the device running the app is.
 */
@Entity(tableName = CURRENT_NODES_TABLE)
data class CurrentNode(@PrimaryKey @ColumnInfo(name = "id") val Id: Long)
