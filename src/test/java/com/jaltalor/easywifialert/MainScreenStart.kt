package com.jaltalor.easywifialert

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): MainActivity run in Robolectric, as Android would start the app, with the host's
 * part only: a Wi-Fi network "HomeNet" connected on 127.0.0.1 and the callbacks the app registered.
 * It prints the main screen's texts and writes target/main-screen.png. Run alone:
 * mvn -B test -Dtest=MainScreenStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class MainScreenStart : AppTest() {

	@Test
	fun start() {
		connectWifi()
		val activity = launch(grantLocation = false, vendorPromptAnswered = false)
		val screen = activity.window.decorView
		println("Main screen:\n" + texts(screen).filter { it.isNotBlank() }.joinToString("\n") { "  $it" })

		val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
		screen.draw(Canvas(bitmap))
		val file = File("target/main-screen.png")
		file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
		println("Screenshot: ${file.absolutePath}")
	}
}
