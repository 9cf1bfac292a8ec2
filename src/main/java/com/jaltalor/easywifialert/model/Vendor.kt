/*
 * Room entity pairing a vendor name with an optional MAC address, one row per pair.
 */
package com.jaltalor.easywifialert.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.MAC_ADDRESS
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.NAME
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.VENDORS_TABLE

/**
 * Vendor name matched to a MAC address.
 */
@Entity(tableName = VENDORS_TABLE)
class Vendor (@ColumnInfo(name = NAME) var Name: String, @ColumnInfo(name = MAC_ADDRESS) var MacAddress: String?){
    /**
     * Room treats the starting 0 as unset and assigns a fresh id when the row is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var Id: Long = 0L

    override fun toString(): String {
        return "MAC: $MacAddress | VENDOR: $Name"
    }
}
