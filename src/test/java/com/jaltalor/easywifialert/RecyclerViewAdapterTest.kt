/*
 * Checks how the adapter orders its list and what its summary row shows. upsert builds a node at
 * 127.0.0.x whose Id is that last byte, and order reads the list back as those bytes. summary
 * binds row 0 and returns the text of its active_txt view. Each test feeds a run of upserts and
 * then checks the order, the item count or the summary text.
 */
package com.jaltalor.easywifialert

import android.widget.FrameLayout
import android.widget.TextView
import com.jaltalor.easywifialert.model.NetworkNode
import org.junit.Assert.assertEquals
import org.junit.Test

/** The list's order rules: the summary row, then alive nodes, then offline ones, each in IP order. */
class RecyclerViewAdapterTest : AppTest() {

	private val adapter = RecyclerViewAdapter(object : RecyclerViewAdapterListener {
		override fun onShowOptionsDialog(networkNode: NetworkNode) {}
		override fun onShowTrustDialog(networkNode: NetworkNode) {}
	})

	/**
	 * Reusing a byte reuses the Id, so the adapter treats the call as an update and adds no row.
	 * In the first test, 10 is sent twice and the item count still counts it once.
	 */
	private fun upsert(lastByte: Int, alive: Boolean) = adapter.upsertNode(NetworkNode("127.0.0.$lastByte").apply {
		Id = lastByte.toLong()
		IsAlive = alive
	})

	/**
	 * Comparing plain integers makes numeric order visible, so 10 sorts after 9 and not after 1.
	 */
	private fun order() = adapter.getAllNodes().map { it.IpAddress!!.substringAfterLast('.').toInt() }

	private fun summary(): String {
		// Row 0 is the summary row, so the holder is created with that row's view type before it
		// is bound.
		val holder = adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(0))
		adapter.onBindViewHolder(holder, 0)
		return holder.itemView.findViewById<TextView>(R.id.active_txt).text.toString()
	}

	@Test
	fun aliveNodesComeBeforeOfflineOnesEachInNumericIpOrder() {
		upsert(10, alive = true)
		upsert(5, alive = false)
		upsert(9, alive = true)
		upsert(2, alive = true)
		upsert(1, alive = false)
		upsert(10, alive = true)

		// The alive nodes 2, 9 and 10 come first, then the offline nodes 1 and 5.
		assertEquals(listOf(2, 9, 10, 1, 5), order())
		// Five distinct nodes plus the summary row make six items.
		assertEquals(6, adapter.itemCount)
		assertEquals("Active (3/5)", summary())
	}

	@Test
	fun anOfflineFirstNodeStaysBelowTheAliveOnesThatFollow() {
		upsert(2, alive = false)
		upsert(3, alive = true)
		upsert(1, alive = true)
		upsert(4, alive = false)

		assertEquals(listOf(1, 3, 2, 4), order())
		assertEquals("Active (2/4)", summary())
		// Once clearData runs, not even the summary row is left.
		adapter.clearData()
		assertEquals(0, adapter.itemCount)
	}

	@Test
	fun aNodeThatChangesStateMovesSectionAndARemovedOneLeavesTheBorderRight() {
		upsert(2, alive = true)
		upsert(3, alive = true)
		upsert(2, alive = false)
		assertEquals(listOf(3, 2), order())
		assertEquals("Active (1/2)", summary())
		upsert(2, alive = true)
		assertEquals(listOf(2, 3), order())

		upsert(6, alive = false)
		// The final order shows that node 3 was removed. The offline node 4 then lands between the
		// alive node 2 and the offline node 6.
		adapter.removeNode(adapter.getNetworkNode(3))
		upsert(4, alive = false)
		assertEquals(listOf(2, 4, 6), order())
	}
}
