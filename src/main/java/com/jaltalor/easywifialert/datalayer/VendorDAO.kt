package com.jaltalor.easywifialert.datalayer

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.MAC_ADDRESS
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.NAME
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.VENDORS_TABLE
import com.jaltalor.easywifialert.model.NetworkNode
import com.jaltalor.easywifialert.model.Vendor

/**
 * Database [VENDORS_TABLE] Data Accessor Object
 *
 * This interface defines all possible interactions between the up-most database layer
 * and the Vendors Table.
 */
@Dao
interface VendorDAO {
    @Insert
    suspend fun insert(vendor: Vendor): Long

    @Insert
    suspend fun insertVendors(vendors: List<Vendor>): List<Long>

    @Query("SELECT * FROM ${VENDORS_TABLE}")
    suspend fun getAllVendors(): List<Vendor>

    /**
     * With several matching rows, LIMIT 1 returns just one, and which one is not defined.
     */
    @Query("SELECT ${NAME} FROM ${VENDORS_TABLE} WHERE ${MAC_ADDRESS} LIKE :macAddress LIMIT 1")
    suspend fun getVendorName(macAddress: String): String?

    suspend fun getVendorName(networkNode: NetworkNode): String {
        // A null MAC or one shorter than 8 characters returns DEFAULT_VENDOR without querying.
        // This also keeps substring(0, 8) in range.
        return if (networkNode.MacAddress == null || networkNode.MacAddress!!.length < 8) {
            NetworkNode.DEFAULT_VENDOR
        }else{
            // Match on the vendor prefix of the MAC address
            val macSegment = "${networkNode.MacAddress?.substring(0, 8)}%"
            // When no vendor row matches, the default name is used, so this never returns null.
            getVendorName(macSegment) ?: NetworkNode.DEFAULT_VENDOR
        }
    }
}
