package com.jaltalor.easywifialert.datalayer

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import androidx.room.Update

import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.HOST_NAME
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.IP_ADDRESS
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.IS_TRUSTED_HOSTNAME
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.IS_TRUSTED_IP
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.IS_TRUSTED_MAC
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.MAC_ADDRESS
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.NETWORK_ID
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.NICKNAME
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.NODES_TABLE
import com.jaltalor.easywifialert.model.NetworkNode

/**
 * Database [NODES_TABLE] Data Accessor Object
 *
 * This interface defines all possible interactions between the up-most database layer
 * and the Nodes Table.
 */
@Dao
interface NetworkNodeDAO {
    /**
     * A node matches only on the same IP and network, plus an equal MAC or hostname. In SQL a NULL
     * MAC never compares equal, so a node without a MAC can only match by hostname.
     */
    @Query("SELECT * FROM ${NODES_TABLE} WHERE ${IP_ADDRESS} = :ipAddress AND ${NETWORK_ID} = :networkId AND (${MAC_ADDRESS} = :macAddress OR ${HOST_NAME} = :hostName) LIMIT 1")
    suspend fun getNode(ipAddress: String?, macAddress: String?, hostName: String, networkId: Long): NetworkNode?

    @Insert
    suspend fun insert(networkNode: NetworkNode): Long

    @Update(onConflict = REPLACE)
    suspend fun update(networkNode: NetworkNode): Int

    /**
     * Upsert a [NetworkNode] into it's table.
     * It determines if [networkNode] is new in the database table and inserts it in case it is.
     * Else it will be updated in the database.
     *
     * @param [networkNode] to be inserted into the database
     * @see insert
     * @see update
     */
    suspend fun upsert(networkNode: NetworkNode): Long {
        // The result means two different things. When a row with this primary key exists it is the
        // changed-row count (e.g. 1). Otherwise it is the row id returned by insert.
        val updatedRows: Int = update(networkNode)
        return if (updatedRows > 0) {
            updatedRows.toLong()
        }else {
            insert(networkNode)
        }
    }


    @Delete
    suspend fun delete(networkNode: NetworkNode)

    /**
     * Finds a list of all network nodes for a given network ID.
     *
     * @param [networkId] the id to find nodes of
     * @return A list of [NetworkNode] entries found in the database associated with [networkId]
     * @see NetworkNode
     */
    @Query("SELECT * FROM ${NODES_TABLE} WHERE ${NETWORK_ID} = :networkId")
    suspend fun getNodesForNetwork(networkId: Long): List<NetworkNode>

    @Query("Select * from ${NODES_TABLE}")
    suspend fun getAllNetworkNodes(): List<NetworkNode>

    @Query("SELECT * FROM ${NODES_TABLE} WHERE id = :nodeId")
    suspend fun getNode(nodeId: Long): NetworkNode?

    suspend fun getNode(networkNode: NetworkNode): NetworkNode? {
        // This uses the IP, network and MAC-or-hostname match, not the node's id.
        return getNode(networkNode.IpAddress, networkNode.MacAddress, networkNode.HostName, networkNode.NetworkID)
    }

    @Query("SELECT ${NICKNAME} from ${NODES_TABLE} WHERE id = :id")
    suspend fun getNickname(id: Long): String?

    suspend fun getNickname(networkNode: NetworkNode): String? {
        // This looks up by id only, so the node must already have its stored id.
        return getNickname(networkNode.Id)
    }

    /**
     * A null nickname clears it.
     */
    @Query("UPDATE ${NODES_TABLE} SET ${NICKNAME} = :nickname WHERE id = :nodeId")
    suspend fun setNickname(nodeId: Long, nickname: String?)

    @Query("UPDATE ${NODES_TABLE} SET ${IS_TRUSTED_IP} = :trusted WHERE id = :nodeId")
    suspend fun setIPTrusted(nodeId: Long, trusted: Boolean)

    @Query("UPDATE ${NODES_TABLE} SET ${IS_TRUSTED_MAC} = :trusted WHERE id = :nodeId")
    suspend fun setMACTrusted(nodeId: Long, trusted: Boolean)

    @Query("UPDATE ${NODES_TABLE} SET ${IS_TRUSTED_HOSTNAME} = :trusted WHERE id = :nodeId")
    suspend fun setHostnameTrusted(nodeId: Long, trusted: Boolean)

    /**
     * This deletes by id alone, so no full entity is needed, unlike delete().
     */
    @Query("DELETE FROM ${NODES_TABLE} WHERE id = :id")
    suspend fun removeNode(id: Long)
}
