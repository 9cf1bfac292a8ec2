package com.jaltalor.easywifialert.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jaltalor.easywifialert.AdapterItem
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.FIRST_SEEN
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.HOST_NAME
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.IP_ADDRESS
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.IS_TRUSTED_HOSTNAME
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.IS_TRUSTED_IP
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.IS_TRUSTED_MAC
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.LAST_SEEN
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.MAC_ADDRESS
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.NETWORK_ID
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.NICKNAME
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.NODES_TABLE

/**
 * Composite representation of a network node.
 * This entity in our database represents a device connected to our
 * [Network].
*/
@Entity(tableName = NODES_TABLE)
class NetworkNode : AdapterItem {
    /**
     * This is the IP address of the device on the network.
     */
    @ColumnInfo(name = IP_ADDRESS)
    var IpAddress: String? = null
    /**
     * This is the host name of the device.
     */
    @ColumnInfo(name = HOST_NAME)
    var HostName: String = ""
    /**
     * This is the globally unique address burned or assigned to our device.
     */
    @ColumnInfo(name = MAC_ADDRESS)
    var MacAddress: String? = null
    /**
     * The name of the vendor that we figure out the using the [MacAddress].
     */
    var VendorName: String? = null
    /**
     * Status of the node.
     */
    var Status: String? = null
    /**
     * Whether the node is alive.
     */
    var IsAlive: Boolean = false
    /**
     * A nickname we give our network node. If this is our computer
     * we might want to give it a name like "My PC".
     */
    @ColumnInfo(name = NICKNAME)
    var Nickname: String? = null
    /**
     * The ID in our database.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var Id: Long = 0
    /**
     * Date and time when this node was first seen.
     */
    @ColumnInfo(name = FIRST_SEEN)
    var FirstSeen: Long = 0
    /**
     * Date and time when this node was last seen.
     */
    @ColumnInfo(name = LAST_SEEN)
    var LastSeen: Long = 0
    /**
     * Our reference to our [Network] we connected to when this
     * [NetworkNode] was created.
     */
    @ColumnInfo(name = NETWORK_ID)
    var NetworkID: Long = 0
    /**
     * Whether to trust the [HostName] for this [NetworkNode]
     */
    @ColumnInfo(name = IS_TRUSTED_HOSTNAME)
    var IsTrustedHostname: Boolean = false
    /**
     * Whether to trust the [IpAddress] for this [NetworkNode]
     */
    @ColumnInfo(name = IS_TRUSTED_IP)
    var IsTrustedIP: Boolean = false
    /**
     * Whether to trust the [MacAddress] for this [NetworkNode]
     */
    @ColumnInfo(name = IS_TRUSTED_MAC)
    var IsTrustedMAC: Boolean = false

    /**
     * Used to simple create an object and populate the fields later
     */
    constructor(){
        // Only this constructor fills in defaults. The others leave MacAddress, VendorName, Status
        // and Nickname null.
        this.IpAddress = ""
        this.HostName = ""
        this.MacAddress = DEFAULT_MAC
        this.VendorName = DEFAULT_VENDOR
        this.Status = DEFAULT_STATUS
        this.Nickname = DEFAULT_NICKNAME
    }

    /**
     * The [IpAddress] is only populated first.
     */
    constructor(ipAddress: String) {
        // MacAddress, VendorName, Status and Nickname stay null here rather than taking the
        // defaults.
        this.IpAddress = ipAddress
    }

    /**
     * Creates a node with both [IpAddress] and [MacAddress].
     */
    constructor(ipAddress: String, macAddress: String) {
        this.IpAddress = ipAddress
        this.MacAddress = macAddress
    }

    /**
     * Check if [IpAddress] and [HostName] are the same.
     */
    fun hostnameEqualsIp(): Boolean {
        return IpAddress?.let { HostName == it } ?: false
    }

    override fun toString(): String {
        return "ID: $Id | IP: $IpAddress | MAC: $MacAddress | STATUS: $Status | HOSTNAME: $HostName | NICKNAME: $Nickname | HOST TRUST: $IsTrustedHostname | IP TRUST: $IsTrustedIP | MAC TRUST: $IsTrustedMAC | IS ALIVE: $IsAlive"
    }

    /**
     * Equality rests on Id alone. Nodes with different IP or MAC but the same Id are equal, and
     * unsaved nodes still at Id 0 all equal each other.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val node: NetworkNode = other as NetworkNode
        return Id == node.Id
    }

    /**
     * Matches equals by hashing only Id. Changing Id while the node sits in a hash set or map
     * makes it unfindable.
     */
    override fun hashCode(): Int {
        return Id.hashCode()
    }

    companion object {
        private const val TAG = "Network Node"
        private const val REQ = "select vendor from oui where mac=?"
        private const val MAC_RE = "^%s\\s+0x1\\s+0x2\\s+([:0-9a-fA-F]+)\\s+\\*\\s+\\w+$"
        private const val BUF = 1024
        val DEFAULT_MAC = "00:00:00:00:00:00"
        val DEFAULT_VENDOR = "Unknown vendor"
        val DEFAULT_STATUS = "N/A"
        val DEFAULT_NICKNAME = "(Long click to set)"
        val ONLINE = "ONLINE"
        val OFFLINE = "OFFLINE"
    }
}
