/*
 * Tests the node, network, trust and nickname rules of DatabaseDAL against the database that
 * AppTest exposes as db. node() builds a node whose defaults match on every call, and each
 * argument changes one field. Each test stores rows and then reads them back through DatabaseDAL
 * or a DAO.
 */
package com.jaltalor.easywifialert.datalayer

import com.jaltalor.easywifialert.AppTest
import com.jaltalor.easywifialert.model.Network
import com.jaltalor.easywifialert.model.NetworkNode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The stored-node rules that the jobs rest on, through DatabaseDAL and NetworkNodeDAO_Impl. */
class DatabaseDALTest : AppTest() {

	/**
	 * Two calls with no arguments give the same IP, MAC, host and network, and the matching test
	 * relies on that.
	 */
	private fun node(ip: String = "127.0.0.2", mac: String = "aa:bb:cc:00:00:02", host: String = "printer.lan", network: Long = 1) =
		NetworkNode(ip, mac).apply {
			HostName = host
			NetworkID = network
		}

	@Test
	fun upsertInsertsOnceThenUpdatesTheSameRow() = runBlocking {
		val node = node()
		// The returned id is non-null and positive once the row is inserted.
		val id = DatabaseDAL.upsertNode(node)!!
		assertTrue(id > 0)
		node.Status = "NO PING"
		// A second upsert of the same object returns the same id and writes the new Status, and
		// only one row exists afterwards.
		assertEquals(id, DatabaseDAL.upsertNode(node))
		assertEquals(listOf(id to "NO PING"), DatabaseDAL.getAllNodes().map { it.Id to it.Status })
	}

	@Test
	fun aNetworkIsStoredOnceByNameAndANewObjectOfTheSameNameUpdatesIt() = runBlocking {
		val id = DatabaseDAL.upsertNetwork(Network().apply { Name = "HomeNet" })!!
		// A new object that shares only the name gets the first id back, and its IsMonitor value
		// replaces the stored one.
		assertEquals(id, DatabaseDAL.upsertNetwork(Network().apply { Name = "HomeNet"; IsMonitor = true }))
		assertEquals(listOf(id to true), db.networkDao().getAllNetworks().map { it.Id to it.IsMonitor })
	}

	@Test
	fun trustFlagsAreSetAndClearedPerNode() = runBlocking {
		val node = node().apply { DatabaseDAL.upsertNode(this) }
		val other = node("127.0.0.3", "aa:bb:cc:00:00:03").apply { DatabaseDAL.upsertNode(this) }
		DatabaseDAL.setIPTrusted(node, true)
		DatabaseDAL.setMACTrusted(node, true)
		DatabaseDAL.setHostNameTrusted(node, true)
		assertTrue(DatabaseDAL.getIPIsTrusted(node) && DatabaseDAL.getMACIsTrusted(node) && DatabaseDAL.getHostNameIsTrusted(node))
		// Flags set on one node leave every flag on the other node false.
		assertFalse(DatabaseDAL.getIPIsTrusted(other) || DatabaseDAL.getMACIsTrusted(other) || DatabaseDAL.getHostNameIsTrusted(other))

		DatabaseDAL.setMACTrusted(node, false)
		assertFalse(DatabaseDAL.getMACIsTrusted(node))
		// Clearing the MAC flag leaves the IP flag set, so each flag is stored on its own.
		assertTrue(DatabaseDAL.getIPIsTrusted(node))
	}

	@Test
	fun nicknameIsSetAndCleared() = runBlocking {
		val node = node().apply { DatabaseDAL.upsertNode(this) }
		DatabaseDAL.setNickName(node.Id, "Printer")
		assertEquals("Printer", DatabaseDAL.getNickName(node))
		// Passing null clears the nickname, and the read then returns null.
		DatabaseDAL.setNickName(node.Id, null)
		assertNull(DatabaseDAL.getNickName(node))
	}

	@Test
	fun removeDeletesOnlyThatNode() = runBlocking {
		val node = node().apply { DatabaseDAL.upsertNode(this) }
		val other = node("127.0.0.3", "aa:bb:cc:00:00:03").apply { DatabaseDAL.upsertNode(this) }
		DatabaseDAL.removeNode(node)
		// other.Id matches a stored row, so the upsert filled in the object's Id.
		assertEquals(listOf(other.Id), DatabaseDAL.getAllNodes().map { it.Id })
	}

	@Test
	fun aScannedNodeMatchesTheStoredOneOnlyWithTheSameIpMacHostAndNetwork() = runBlocking {
		val stored = node().apply { DatabaseDAL.upsertNode(this) }
		// A new object with the same defaults finds the stored row.
		assertEquals(stored.Id, DatabaseDAL.getPreexistingNodeFromActiveNode(node())?.Id)
		// Each of the next three calls changes one field, and that alone is enough to find no
		// match.
		assertNull(DatabaseDAL.getPreexistingNodeFromActiveNode(node(mac = "aa:bb:cc:00:00:09")))
		assertNull(DatabaseDAL.getPreexistingNodeFromActiveNode(node(host = "other.lan")))
		assertNull(DatabaseDAL.getPreexistingNodeFromActiveNode(node(network = 2)))
		// Only the network-1 node is returned for network 1.
		assertEquals(listOf(stored.Id), DatabaseDAL.getNodesForNetwork(1).map { it.Id })
	}
}
