package com.jaltalor.easywifialert.datalayer

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.jaltalor.easywifialert.SingletonHolder
import com.jaltalor.easywifialert.model.CurrentNode
import com.jaltalor.easywifialert.model.Network
import com.jaltalor.easywifialert.model.NetworkNode
import com.jaltalor.easywifialert.model.Vendor

/**
 * The app's Room database. The nodes DAO is the hand-written [NetworkNodeDAO_Impl]; Room
 * implements the others.
 */
@Database(entities = [NetworkNode::class, Network::class, Vendor::class, CurrentNode::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    private val nodeDao by lazy { NetworkNodeDAO_Impl(this) }

    fun networkNodeDao(): NetworkNodeDAO = nodeDao

    abstract fun networkDao(): NetworkDAO

    abstract fun vendorDao(): VendorDAO

    abstract fun currentNodesDao(): CurrentNodesDAO

    /**
     * One instance per process, opened from the first Application passed in.
     */
    companion object : SingletonHolder<AppDatabase, Application>({
        Room.databaseBuilder(it, AppDatabase::class.java, "easywifialert.db").build()
    })
}
