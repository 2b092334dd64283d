package com.alnoren.quizgame

import androidx.navigation.Navigation
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: `mvn -q test -Dtest=StartApp` runs the app the way Android does (ApplicationProxy from
 * the manifest, then MainActivity from its launcher intent) with the stand-in server on this machine,
 * lets time pass, prints the texts of the screen it reaches and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppHost.startServer()
    }

    @Test
    fun start() {
        AppHost.connectWifi()
        val activity = AppHost.launch().get()
        val nav = Navigation.findNavController(activity, com.xtwxgr.accomwifiwizard.R.id.test_nav_host_fragment)
        AppHost.runUntil(15_000) { nav.currentDestination?.id == com.xtwxgr.accomwifiwizard.R.id.main }
        AppHost.runUntil(2_000) { false }
        println("Screen: " + activity.resources.getResourceEntryName(nav.currentDestination!!.id))
        AppHost.screenTexts(activity).forEach { println("  " + it) }
        val png = File("target/screen.png")
        AppHost.writePng(activity, png)
        println("Picture: " + png.absolutePath)
    }
}
