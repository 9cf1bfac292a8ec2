package com.jaltalor.easywifialert.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.LAST_CONNECTED
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.MONITOR
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.NAME
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.NETWORKS_TABLE

/**
 * Composite representation of the network.
 * A [Network] in this app is the entity in our database for our
 * saved networks. It contains the name of the network,
 * whether this is a "trusted" network or not and more data.
 */
@Entity(tableName = NETWORKS_TABLE)
class Network {
    /**
     * This is a pointer that references our database.
     * By it, we can retrieve [NetworkNode] that are associated with this [Network].
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var Id: Long? = null
    /**
     * Name of the network.
     */
    @ColumnInfo(name = NAME)
    var Name: String = "N/A"
    /**
     * Whether this [Network] is where we want to monitor or not.
     */
    @ColumnInfo(name = MONITOR)
    var IsMonitor = false
    /**
     * Date and time of when this network was last connected to.
     */
    @ColumnInfo(name = LAST_CONNECTED)
    var LastConnected: Long = 0
    /**
     * Whether this [Network] is valid.
     */
    @Ignore
    var IsValid: Boolean = false

    /**
     * Only Id, Name and IsMonitor appear here; LastConnected and IsValid are left out, and a null
     * Id prints as "null".
     */
    override fun toString(): String {
        return "Id=$Id | Name=$Name | Monitor=$IsMonitor"
    }
}
