/*
 * Checks the actions a user takes on listed devices: the trust toggle on a card, the Trust All and
 * Trust None menu items, and nicknaming and removing through the options dialog that a long press
 * opens. showNodes puts the nodes straight into the database as current nodes, with no scan. Each
 * test then works the views and dialogs and waits both for the stored node to change and for the
 * card to be redrawn, because both are updated in the background.
 */
package com.jaltalor.easywifialert

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ToggleButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 5 to 8: trust one device, trust all or none, nickname a device, remove a device. */
class DeviceActionsTest : AppTest() {

	/**
	 * Sends a down and an up at the same instant at (1, 1) inside the view, so touch handling sees
	 * a whole tap; performClick would skip touch listeners.
	 */
	private fun tap(view: View) {
		val now = SystemClock.uptimeMillis()
		for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0))
		}
	}

	/**
	 * Presses the dialog's positive button, which confirms the choice.
	 */
	private fun ok(dialog: AlertDialog) = dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

	private fun nodeOptions(activity: MainActivity, ip: String): AlertDialog {
		// A long press on the card's background layout opens the options dialog under the tag
		// "OptionsDialog".
		card(activity, ip).findViewById<View>(R.id.backgroundLayout).performLongClick()
		return dialog(activity, "OptionsDialog")
	}

	@Test
	fun trustToggleOnACardStoresTheChosenFlagsAndRedrawsTheCardTrusted() {
		connectWifi()
		val activity = launch()
		val node = showNodes(activity, "127.0.0.2").single()
		assertFalse(card(activity, "127.0.0.2").findViewById<ToggleButton>(R.id.toggleTrust).isChecked)

		tap(card(activity, "127.0.0.2").findViewById(R.id.toggleTrust))
		val trust = dialog(activity, "TrustDialog")
		assertEquals(listOf("IP address", "MAC address"), shadowOf(trust).items.map { it.toString() })
		// Item 0 is "IP address", so only IsTrustedIP may change; the MAC flag must stay off.
		shadowOf(trust).clickOnItem(0)
		ok(trust)

		idleUntil("the IP trusted") { storedNodes().single().IsTrustedIP }
		assertFalse(storedNodes().single { it.Id == node.Id }.IsTrustedMAC)
		idleUntil("the card trusted") { card(activity, "127.0.0.2").findViewById<ToggleButton>(R.id.toggleTrust).isChecked }
		// The card's background is redrawn from R.drawable.node_trusted once the node is trusted.
		assertEquals(R.drawable.node_trusted, shadowOf(card(activity, "127.0.0.2").findViewById<View>(R.id.backgroundLayout).background).createdFromResId)
	}

	@Test
	fun trustAllAndTrustNoneSetAndClearTheFlagsOfEveryListedNode() {
		connectWifi()
		val activity = launch()
		// with nothing listed there is nothing to trust
		shadowOf(activity).clickMenuItem(R.id.action_trust_all)
		assertEquals("No devices found.", ShadowToast.getTextOfLatestToast())
		assertNull(activity.supportFragmentManager.findFragmentByTag("TrustDialogFragment"))

		showNodes(activity, "127.0.0.2", "127.0.0.3")
		shadowOf(activity).clickMenuItem(R.id.action_trust_all)
		val all = dialog(activity, "TrustDialogFragment")
		assertEquals("Trust for all devices", shadowOf(all).title)
		// Both items are checked, so confirming sets the IP and the MAC flags on every listed
		// node.
		shadowOf(all).clickOnItem(0)
		shadowOf(all).clickOnItem(1)
		ok(all)
		// the flags are stored by the time the task reports that it has finished
		val processing = ShadowDialog.getLatestDialog()
		idleUntil("the task to finish") { !processing.isShowing }
		assertTrue(storedNodes().all { it.IsTrustedIP && it.IsTrustedMAC })
		idleUntil("the cards trusted") { listOf("127.0.0.2", "127.0.0.3").all { card(activity, it).findViewById<ToggleButton>(R.id.toggleTrust).isChecked } }

		shadowOf(activity).clickMenuItem(R.id.action_trust_none)
		val none = dialog(activity, "TrustDialogFragment")
		assertEquals("Remove trust for all devices", shadowOf(none).title)
		// Only item 1 (MAC) is chosen, so Trust None clears MAC trust and leaves IP trust as it
		// was.
		shadowOf(none).clickOnItem(1)
		ok(none)
		idleUntil("MAC trust removed") { storedNodes().none { it.IsTrustedMAC } }
		assertTrue(storedNodes().all { it.IsTrustedIP })
	}

	@Test
	fun nicknameFromTheOptionsDialogIsStoredAndShownAndABlankOneIsRefused() {
		connectWifi()
		val activity = launch()
		val node = showNodes(activity, "127.0.0.2").single()

		nodeOptions(activity, "127.0.0.2").findViewById<View>(R.id.edit_nickname).performClick()
		var nickname = dialog(activity, "NicknameDialog")
		assertEquals("Nickname for 127.0.0.2", shadowOf(nickname).title)
		// Spaces only count as blank: a toast refuses the nickname and nothing is stored.
		nickname.findViewById<EditText>(R.id.inputText).setText("   ")
		ok(nickname)
		idleUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "A nickname cannot be blank." }
		// The refused nickname leaves the stored value null instead of writing an empty string.
		assertNull(storedNodes().single().Nickname)

		nodeOptions(activity, "127.0.0.2").findViewById<View>(R.id.edit_nickname).performClick()
		nickname = dialog(activity, "NicknameDialog")
		nickname.findViewById<EditText>(R.id.inputText).setText("Printer")
		ok(nickname)
		idleUntil("the nickname stored") { storedNodes().single { it.Id == node.Id }.Nickname == "Printer" }
		// The card shows the nickname after "NICKNAME:" with two spaces.
		idleUntil("the nickname shown") { texts(card(activity, "127.0.0.2")).contains("NICKNAME:  Printer") }
	}

	@Test
	fun removeFromTheOptionsDialogDropsTheRowAndTheStoredNode() {
		connectWifi()
		val activity = launch()
		val nodes = showNodes(activity, "127.0.0.2", "127.0.0.3")

		nodeOptions(activity, "127.0.0.2").findViewById<View>(R.id.remove).performClick()
		// The card goes at once, but the row in the database is dropped in the background, hence
		// the two waits.
		idleUntil("one card left") { cards(activity).size == 1 }
		// The first text of a card is its IP line, with two spaces before the ping status.
		assertEquals("IP: 127.0.0.3  (PING OK)", cards(activity).single()[0])
		idleUntil("the node removed") { storedNodes().map { it.Id } == listOf(nodes[1].Id) }
	}
}
