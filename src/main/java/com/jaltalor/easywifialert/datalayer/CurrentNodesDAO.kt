/*
 * Room accessor that marks which stored nodes are current: writes touch only the current-nodes
 * table, while reads join it to the nodes table and emit NetworkNode rows as LiveData.
 */
package com.jaltalor.easywifialert.datalayer

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction

import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.CURRENT_NODES_TABLE
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.NODES_TABLE
import com.jaltalor.easywifialert.model.CurrentNode
import com.jaltalor.easywifialert.model.NetworkNode

@Dao
abstract class CurrentNodesDAO {

    /**
     * Inner join on nodes._id = currentNodes.id, so a node with no matching current row is left
     * out; Room re-emits when either table changes.
     */
    @Transaction
    @Query("SELECT * FROM ${NODES_TABLE}, ${CURRENT_NODES_TABLE} WHERE ${NODES_TABLE}._id = ${CURRENT_NODES_TABLE}.id")
    abstract fun getNodes(): LiveData<List<NetworkNode>>

    @Insert
    abstract suspend fun insert(networkNode: CurrentNode): Long

    @Insert
    abstract suspend fun insert(networkNode : List<CurrentNode>): List<Long>

    @Delete
    abstract suspend fun delete(networkNode: CurrentNode)

    @Query("DELETE from ${CURRENT_NODES_TABLE}")
    abstract suspend fun clear()
}
