package com.jaltalor.easywifialert.model

/**
 * Composite representation of the network.
 * A [Network] in this app is the entity in our database for our
 * saved networks. It contains the name of the network,
 * whether this is a "trusted" network or not and more data.
 */
class Network {
    /**
     * This is a pointer that references our database.
     * By it, we can retrieve [NetworkNode] that are associated with this [Network].
     */
    var Id: Long? = null
    /**
     * Name of the network.
     */
    var Name: String = "N/A"
    /**
     * Whether this [Network] is where we want to monitor or not.
     */
    var IsMonitor = false
    /**
     * Date and time of when this network was last connected to.
     */
    var LastConnected: Long = 0
    /**
     * Whether this [Network] is valid.
     */
    var IsValid: Boolean = false

    /**
     * Only Id, Name and IsMonitor appear here; LastConnected and IsValid are left out, and a null
     * Id prints as "null".
     */
    override fun toString(): String {
        return "Id=$Id | Name=$Name | Monitor=$IsMonitor"
    }
}
