package com.galdalio.clash

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import com.galdalio.clash.act.LoginActivity
import com.galdalio.clash.act.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import server.AppServer
import java.io.File

/**
 * Starts the app (README: `mvn -B -q test -Dtest=RunApp`): the server stand-in, then the launcher,
 * which opens Login; signs in with an account the server holds, then prints the visible texts of
 * the screen Main shows (Home tab, written to target/app-screen.png), then of the Settings tab.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {

    @Test
    fun run() {
        val server = AppServer.start()
        println("server stand-in at " + server.url())
        server.addAccount(System.getProperty("app.user", "13800138000"), System.getProperty("app.password", "secret1"))
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = Screens.opened(launcher, LoginActivity::class.java)
        println("Login: " + Screens.texts(login.window.decorView))
        login.findViewById<EditText>(R.id.et_account).setText(System.getProperty("app.user", "13800138000"))
        login.findViewById<EditText>(R.id.et_password).setText(System.getProperty("app.password", "secret1"))
        login.findViewById<View>(R.id.tv_login).performClick()
        Screens.idleUntil("Main") { org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null }
        val main = Screens.opened(login, MainActivity::class.java)
        // let the tabs' first calls to the server come back
        repeat(20) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        val root = main.window.decorView
        println("Main: " + Screens.texts(root))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/app-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: " + png.absolutePath + " (" + root.width + "x" + root.height + ")")
        main.findViewById<View>(R.id.tv_tab_setting).performClick()
        repeat(10) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        println("Main, settings tab: " + Screens.texts(root))
        server.stop()
    }
}
