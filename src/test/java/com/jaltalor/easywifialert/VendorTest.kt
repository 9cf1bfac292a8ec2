/*
 * Tests the vendor-table update against an HttpServer on this machine, whose URL is passed to
 * NicDatabaseUpdater through a system property. serve starts that server, and stopServer shuts it
 * down and clears the property after each test. update runs the updater to completion and records
 * its progress calls and its result. The UI tests go through the first-run prompt and the menu
 * item. The others check parsing, a failed download and the MAC-prefix lookup in
 * DatabaseDAL.getVendorName.
 */
package com.jaltalor.easywifialert

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import com.jaltalor.easywifialert.datalayer.DatabaseDAL
import com.jaltalor.easywifialert.model.NetworkNode
import com.jaltalor.easywifialert.model.Vendor
import com.jaltalor.easywifialert.tasks.NicDatabaseUpdater
import com.jaltalor.easywifialert.tasks.NicDatabaseUpdaterListener
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.OutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Job 9, updating the vendor table, and the parsing and lookup rules it rests on. */
class VendorTest : AppTest() {

	/**
	 * Mixes lines that should be stored with lines that should be skipped. The parse test lists
	 * the four expected vendors and their names.
	 */
	private val manuf = listOf(
		"# a comment line",
		"00:00:00\tXerox\tXerox Corporation",
		"00:1B:C5:00:00:00/36\tConvergi\tConverging Systems Inc.",
		"AA:BB:CC\tSample\t#Sample Devices Ltd.",
		"08:00:2B\tDEC",
		"00:50:C2:00:1\tToolong\tA prefix of neither form",
		"not a vendor line",
	).joinToString("\n", postfix = "\n")

	private var server: HttpServer? = null

	/** The vendor list served from this machine, where the setting points the download. */
	private fun serve(status: Int = 200, body: (OutputStream) -> Unit = { it.write(manuf.toByteArray()) }) {
		// Port 0 lets the system choose a free port, which is read back afterwards to build the
		// URL.
		server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
			createContext("/manuf") { exchange ->
				exchange.sendResponseHeaders(status, if (status == 200) 0 else -1)
				exchange.responseBody.use(body)
			}
			start()
		}
		// The URL is set only after start, because the port is not known before then.
		System.setProperty(NicDatabaseUpdater.DOWNLOAD_URL_PROPERTY, "http://127.0.0.1:${server!!.address.port}/manuf")
	}

	@After
	fun stopServer() {
		server?.stop(0)
		System.clearProperty(NicDatabaseUpdater.DOWNLOAD_URL_PROPERTY)
	}

	private fun vendors() = runBlocking { db.vendorDao().getAllVendors() }.map { it.MacAddress to it.Name }

	private fun update(): Pair<Int, List<List<Int>>> {
		val progress = mutableListOf<List<Int>>()
		// Stays at MIN_VALUE if onPostExecute is never called.
		var result = Int.MIN_VALUE
		val updater = NicDatabaseUpdater(object : NicDatabaseUpdaterListener {
			override fun onProgressUpdate(vararg values: Int) { progress.add(values.toList()) }
			override fun onCancelled() {}
			override fun onPostExecute(entriesUpdated: Int, firstRun: Boolean) { result = entriesUpdated }
		})
		// Blocks until execute returns, so the result and all progress calls are in place before
		// they are read.
		runBlocking { updater.execute() }
		return result to progress
	}

	@Test
	fun firstRunPromptDownloadsTheVendorsAndRefreshesStoredNodes() {
		serve()
		connectWifi()
		val activity = launch(vendorPromptAnswered = false)
		showNodes(activity, "127.0.0.2")
		// With no vendors stored yet, the card shows the default name.
		assertTrue(texts(card(activity, "127.0.0.2")).contains("VENDOR:  Unknown vendor"))

		val prompt = dialog(activity, "ConfirmUpdateFragment")
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

		idleUntil("the update") { ShadowToast.getTextOfLatestToast() == "Vendor database updated!" }
		assertEquals(4, vendors().size)
		// The stored node's MAC begins with AA:BB:CC, so the update also rewrites its vendor name.
		assertEquals("Sample Devices Ltd.", storedNodes().single().VendorName)
		idleUntil("the card's vendor") { texts(card(activity, "127.0.0.2")).contains("VENDOR:  Sample Devices Ltd.") }
	}

	@Test
	fun cancelFromTheMenuRunStopsTheUpdate() {
		val release = CountDownLatch(1)
		val served = CountDownLatch(1)
		serve { out ->
			out.write("00:00:0C\tCisco\tCisco Systems, Inc\n".toByteArray())
			out.flush()
			release.await(20, TimeUnit.SECONDS)
			out.write(manuf.toByteArray())
			served.countDown()
		}
		connectWifi()
		val activity = launch()
		shadowOf(activity).clickMenuItem(R.id.action_update_database)
		idleUntil("the progress dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
		val progress: Dialog = ShadowDialog.getLatestDialog()
		(progress as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
		// the rest of the list arrives before the cancel is handled: the cancel is the only outcome
		release.countDown()
		served.await(20, TimeUnit.SECONDS)
		Thread.sleep(500)
		idleUntil("the cancel") { ShadowToast.getTextOfLatestToast() == "Update cancelled!" && !progress.isShowing }
		// A single toast means no success toast followed the cancel.
		assertEquals(1, ShadowToast.shownToastCount())
		// Nothing is stored, not even the line that arrived before the cancel.
		assertTrue(vendors().isEmpty())
	}

	@Test
	fun manufLinesBecomeVendorsAndOtherLinesAreSkipped() {
		serve()
		val (result, progress) = update()

		assertEquals(4, result)
		assertEquals(listOf(
			"00:00:00" to "XEROX CORPORATION",
			"00:1B:C5:00:00:00" to "Converging Systems Inc.",
			"AA:BB:CC" to "Sample Devices Ltd.",
			"08:00:2B" to "DEC",
		), vendors())
		// The first progress call sets the maximum, and a later one switches to indeterminate.
		// values[0] carries the command.
		assertEquals(NicDatabaseUpdater.CHANGE_MAX, progress.first()[0])
		assertTrue(progress.any { it[0] == NicDatabaseUpdater.SET_INDETERMINATE })
	}

	@Test
	fun failedDownloadReportsMinusOneAndStoresNothing() {
		serve(status = 404)
		// A 404 has no body, so the updater reports -1.
		assertEquals(-1, update().first)
		assertTrue(vendors().isEmpty())
	}

	@Test
	fun vendorNameComesFromTheMacPrefixOrTheDefault() = runBlocking {
		DatabaseDAL.saveVendors(listOf(Vendor("Sample Devices Ltd.", "AA:BB:CC")))
		fun vendorOf(mac: String?) = runBlocking { DatabaseDAL.getVendorName(NetworkNode("127.0.0.2").apply { MacAddress = mac }) }

		// The lookup matches the lowercase MAC to the stored uppercase prefix.
		assertEquals("Sample Devices Ltd.", vendorOf("aa:bb:cc:12:34:56"))
		assertEquals(NetworkNode.DEFAULT_VENDOR, vendorOf("11:22:33:44:55:66"))
		// A MAC shorter than a full prefix, or no MAC at all, falls back to the default.
		assertEquals(NetworkNode.DEFAULT_VENDOR, vendorOf("aa:bb:c"))
		assertEquals(NetworkNode.DEFAULT_VENDOR, vendorOf(null))
	}
}
