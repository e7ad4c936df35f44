/*
 * An example host app run under Robolectric: ExampleApp starts AdManager, and SplashActivity posts
 * the Runnable from AdManager.showWelComeAd on a main-looper Handler. Once goMain fires,
 * SplashActivity asks showTopOn for another ad, and ExampleRunner drives the whole flow. The
 * library must be started before the splash screen asks for ads.
 */
package com.ad.toponlibrary.example

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.ad.toponlibrary.AdManager
import com.ad.toponlibrary.WelcomeListener
import com.ad.toponlibrary.onActionListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** An app starts the library when it starts. */
class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity is created, so AdManager is started before
        // SplashActivity asks for ads.
        AdManager.init("example", this, "example-app-id", "example-app-key",
            id1 = "placement-1", id2 = "placement-2", id3 = "placement-3")
    }
}

/** A splash screen that shows an ad within three seconds, then shows one more on demand. */
class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val handler = Handler(Looper.getMainLooper())
        // The handler that runs the result is also passed in, and 3000 is in milliseconds, as the
        // tests' idle times treat it.
        handler.post(AdManager.showWelComeAd(this, handler, 3000, object : WelcomeListener {
            override fun onTime(progressInt: Int) = println("progress $progressInt")

            override fun goMain() {
                println("goMain")
                AdManager.showTopOn(this@SplashActivity, object : onActionListener {
                    override fun onAction() = println("onAction")
                })
            }
        }))
    }
}

/** Does the host's part: starts the example app, opens the splash screen and lets time pass. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class ExampleRunner {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        // setup() creates, starts and resumes the activity, so its onCreate posts the welcome
        // runnable here.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Robolectric's main looper runs posted work only while idled; five seconds covers the
        // 3000 ms splash plus the stub ad's one-second close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }
}
