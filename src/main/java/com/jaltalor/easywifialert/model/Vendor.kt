package com.jaltalor.easywifialert.model

/**
 * Vendor name matched to a MAC address.
 */
class Vendor (var Name: String, var MacAddress: String?){
    /**
     * Starts at 0 because the constructor never sets it.
     */
    var Id: Long = 0L

    override fun toString(): String {
        return "MAC: $MacAddress | VENDOR: $Name"
    }
}
