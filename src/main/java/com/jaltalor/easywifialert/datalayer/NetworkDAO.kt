package com.jaltalor.easywifialert.datalayer

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import androidx.room.Update

import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.NAME
import com.jaltalor.easywifialert.datalayer.DatabaseConstants.Companion.NETWORKS_TABLE
import com.jaltalor.easywifialert.model.Network

/**
 * Database [NETWORKS_TABLE] Data Accessor Object
 *
 * This interface defines all possible interactions between the up-most database layer
 * and the Networks Table.
 */
@Dao
interface NetworkDAO {
    @Insert
    suspend fun insert(network: Network): Long

    @Query("SELECT * FROM ${NETWORKS_TABLE}")
    suspend fun getAllNetworks(): List<Network>

    /**
     * Update matches rows by primary key. It returns the number of rows changed, which is 0 when
     * no row has that key.
     */
    @Update(onConflict = REPLACE)
    suspend fun update(network: Network): Int

    /**
     * There is no ORDER BY, so if several networks share a name, which one is returned is not
     * defined.
     */
    @Query("SELECT * FROM ${NETWORKS_TABLE} WHERE ${NAME} = :name LIMIT 1")
    suspend fun getNetwork(name: String) : Network?
}
