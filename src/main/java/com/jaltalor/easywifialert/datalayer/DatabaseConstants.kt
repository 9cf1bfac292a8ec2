/*
 * Holds compile-time string constants naming the Room tables and columns, so the DAO query strings
 * and their imports share one spelling of each name.
 */
package com.jaltalor.easywifialert.datalayer

/**
 * Constants used to represent individual Database elements and items.
 */
class DatabaseConstants {

    companion object{

        //Table names
        const val NODES_TABLE = "nodes"
        const val NETWORKS_TABLE = "networks"
        const val VENDORS_TABLE = "vendors"
        const val CURRENT_NODES_TABLE = "currentNodes"

        //Common Database Table Columns
        const val NETWORK_ID = "network_id"
        const val IP_ADDRESS = "ip_address"
        const val MAC_ADDRESS = "mac_address"
        const val NICKNAME = "nickname"
        const val IS_TRUSTED_IP = "is_trusted_ip"
        const val IS_TRUSTED_MAC = "is_trusted_mac"
        const val IS_TRUSTED_HOSTNAME = "is_trusted_hostname"
        const val HOST_NAME = "host_name"
        const val FIRST_SEEN = "first_seen"
        const val LAST_SEEN = "last_seen"
        const val MONITOR = "monitor"
        /**
         * Shared by two tables: NetworkDAO looks networks up by it, and VendorDAO reads vendor
         * names from it.
         */
        const val NAME = "name"
        const val LAST_CONNECTED = "last_connected"
        const val NETWORK_NAME = "network_name"
    }
}
