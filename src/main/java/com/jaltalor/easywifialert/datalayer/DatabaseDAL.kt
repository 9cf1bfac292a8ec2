/*
 * Wraps the app database in one singleton, so each method runs a single DAO call for network
 * nodes, networks, vendors or the current node list. Every suspend method catches any exception
 * and passes it to ErrorManager.handleError. Methods that return a value then return a neutral
 * fallback instead (null, false or an empty list), so callers never see the exception. The two
 * upsert methods can write the stored row's id back into the object passed in. getCurrentNodes is
 * the only non-suspending method and returns the DAO's LiveData without error handling.
 */
package com.jaltalor.easywifialert.datalayer

import androidx.lifecycle.LiveData
import com.jaltalor.easywifialert.ErrorManager
import com.jaltalor.easywifialert.MainApplication
import com.jaltalor.easywifialert.model.CurrentNode
import com.jaltalor.easywifialert.model.Network
import com.jaltalor.easywifialert.model.NetworkNode
import com.jaltalor.easywifialert.model.Vendor

/**
 * Handle all operations in the context of the app
 * */
object DatabaseDAL {

    /**
     * Resolved once, when the object is first accessed, so it depends on MainApplication.instance
     * being available at that moment.
     */
    private val database = AppDatabase.getInstance(MainApplication.instance)

    /**
     * Saves a node to the database.
     *
     * If there already exists a node with the same Id, it updates it.
     *
     * @param networkNode    [NetworkNode] to save
     * @return id assigned to the row of the saved [NetworkNode]
     * */
    suspend fun upsertNode(networkNode: NetworkNode): Long? {
        try {
            // Update is tried first, and a count of zero means no row had this node's Id, so the
            // code falls through to insert. For example, a node not yet stored updates 0 rows,
            // insert returns a new row id such as 42, and 42 is written into networkNode.Id and
            // returned.
            val rowsAffected = database.networkNodeDao().update(networkNode)
            return if (rowsAffected > 0) {
                networkNode.Id
            } else {
                // Writing the row id back onto the passed object lets later calls that use
                // networkNode.Id, such as setIPTrusted, reach the new row.
                networkNode.Id = database.networkNodeDao().insert(networkNode)
                networkNode.Id
            }
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
        // Reached only after an exception was handled, so null signals the failure to the caller.
        return null
    }

    suspend fun upsertNetwork(network: Network): Long? {
        try {
            val networkDao = database.networkDao()
            // The lookup is by Name, so whether a row with that name exists decides between insert
            // and update.
            val existingNetwork = networkDao.getNetwork(network.Name)
            if (existingNetwork == null) {
                return networkDao.insert(network)
            } else {
                // A network object without an id takes the stored one's, so the update matches
                // that row.
                if (network.Id == null) network.Id = existingNetwork.Id
                networkDao.update(network)
                // The !! holds only if the caller's Id or the stored row's Id is non-null. If both
                // are null it throws, and the catch makes the method return null.
                return network.Id!!
            }
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
        return null
    }

    suspend fun setIPTrusted(networkNode: NetworkNode, trusted: Boolean) {
        try {
            // Only networkNode.Id is used, so the node needs an Id that names a stored row, such
            // as the one upsertNode sets.
            database.networkNodeDao().setIPTrusted(networkNode.Id, trusted)
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
    }

    suspend fun setMACTrusted(networkNode: NetworkNode, trusted: Boolean) {
        try {
            database.networkNodeDao().setMACTrusted(networkNode.Id, trusted)
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
    }

    suspend fun setHostNameTrusted(networkNode: NetworkNode, trusted: Boolean) {
        try {
            database.networkNodeDao().setHostnameTrusted(networkNode.Id, trusted)
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
    }

    suspend fun getNickName(networkNode: NetworkNode): String? {
        try {
            // The whole node is passed to the DAO, so the matching rule lives there. A null result
            // covers both no nickname and a failed query.
            return database.networkNodeDao().getNickname(networkNode)
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
        return null
    }

    suspend fun setNickName(nodeId: Long, nickname: String?) {
        try {
            database.networkNodeDao().setNickname(nodeId, nickname)
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
    }

    suspend fun getVendorName(networkNode: NetworkNode): String? {
        try {
            return database.vendorDao().getVendorName(networkNode)
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
        return null
    }

    suspend fun getIPIsTrusted(networkNode: NetworkNode): Boolean {
        try {
            // A missing row and a failed query both read as untrusted (false), so callers cannot
            // tell them apart.
            return database.networkNodeDao().getNode(networkNode.Id)?.IsTrustedIP ?: false
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
        return false
    }

    suspend fun getMACIsTrusted(networkNode: NetworkNode): Boolean {
        try {
            // Same fallback as the IP check: a missing row or an error gives false.
            return database.networkNodeDao().getNode(networkNode.Id)?.IsTrustedMAC ?: false
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
        return false
    }

    suspend fun getHostNameIsTrusted(networkNode: NetworkNode): Boolean {
        try {
            return database.networkNodeDao().getNode(networkNode.Id)?.IsTrustedHostname ?: false
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
        return false
    }

    suspend fun getAllNodes(): List<NetworkNode> {
        try {
            return database.networkNodeDao().getAllNetworkNodes()
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
        return emptyList()
    }

    suspend fun getNodesForNetwork(networkId: Long): List<NetworkNode> {
        try {
            return database.networkNodeDao().getNodesForNetwork(networkId)
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
        return emptyList()
    }

    // Returns the stored node matching the given active node, if any
    suspend fun getPreexistingNodeFromActiveNode(networkNode: NetworkNode): NetworkNode? {
        try {
            // Matching uses the whole node object rather than only its Id, following the DAO's
            // rule.
            return database.networkNodeDao().getNode(networkNode)
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
        return null
    }

    suspend fun getNetwork(name: String): Network? {
        try {
            return database.networkDao().getNetwork(name)
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
        return null
    }

    suspend fun removeNode(networkNode: NetworkNode) {
        try {
            database.networkNodeDao().delete(networkNode)
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
    }

    suspend fun saveVendors(vendors: List<Vendor>): List<Long?> {
        try {
            // On failure the empty result differs in size from vendors, which callers can check.
            return database.vendorDao().insertVendors(vendors)
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
        return emptyList()
    }

    suspend fun saveCurrentNode(node: CurrentNode) {
        try {
            database.currentNodesDao().insert(node)
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
    }

    fun getCurrentNodes(): LiveData<List<NetworkNode>> {
        // Unlike the other methods, this call is not wrapped, so an exception thrown while
        // obtaining the LiveData reaches the caller.
        return database.currentNodesDao().getNodes()
    }

    suspend fun clearCurrentNodes() {
        try {
            // Clears what currentNodesDao holds, and getCurrentNodes reads from that same DAO.
            database.currentNodesDao().clear()
        } catch (exception: Exception) {
            ErrorManager.handleError(exception)
        }
    }
}
