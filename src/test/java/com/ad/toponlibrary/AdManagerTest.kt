/*
 * Robolectric tests of AdManager against the stub SDK, which posts every callback to the main
 * looper, so nothing loads, shows or closes until idle advances it. AdManager's list and
 * LAST_AD_SHOW are shared across tests, so reset clears them and builds a fresh resumed activity
 * before each test. The stubs log where they would draw UI, and logs counts those lines by tag and
 * text.
 */
package com.ad.toponlibrary

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.thinkup.core.api.TUSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private val tag = "test"
    private lateinit var activity: Activity

    @Before
    fun reset() {
        // Without clearing, ads loaded in an earlier test would stay in the list and skew the
        // counts and readiness checks.
        AdManager.list.clear()
        AdManager.LAST_AD_SHOW = 0L
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * showDebugUI defaults to false because with true, init shows the debug screen and loads no
     * ads.
     */
    private fun init(id1: String = "p1", id2: String = "p2", id3: String = "p3", showDebugUI: Boolean = false) =
        AdManager.init(tag, RuntimeEnvironment.getApplication(), "app", "key", "debug-key", id1, id2, id3, showDebugUI)

    /**
     * With 0, only tasks already due run, so a stub load finishes but a shown ad closes only after
     * a further 1000 ms.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun logs(tag: String, text: String) = ShadowLog.getLogsForTag(tag).count { text in it.msg }

    @Test
    fun initLoadsThreePlacements() {
        init()
        idle()
        assertEquals(setOf("p1", "p2", "p3"), AdManager.list.map { it.mPlacementId }.toSet())
        assertTrue(AdManager.list.all { it.isAdReady })
    }

    @Test
    fun initWithDebugUiShowsDebugScreenAndPreloadsNothing() {
        init(showDebugUI = true)
        idle()
        assertEquals(1, logs("ATDebuggerUITest", "debug-key"))
        assertTrue(AdManager.list.isEmpty())
    }

    @Test
    fun initShowsConsentFormOnlyForEuTraffic() {
        init()
        idle()
        assertEquals(0, logs("TUSDK", "consent"))
        // The default locale's country is not in the stub's EU set, but DE is, so only the second
        // init logs the consent form.
        RuntimeEnvironment.setQualifiers("de-rDE")
        init()
        idle()
        assertEquals(1, logs("TUSDK", "consent"))
    }

    @Test
    fun loadAllAdFlagsBlankPlacementAndReloadsOnlyAdsNotReady() {
        // A blank second id makes that stub load fail with code 2002, while the other two load.
        init(id2 = "")
        idle()
        assertTrue(AdManager.place2LoadFail)
        assertFalse(AdManager.place1LoadFail || AdManager.place3LoadFail)
        val ads = AdManager.list.toList()
        ShadowLog.clear()
        AdManager.loadAllAd()
        idle()
        // The same instances, still three, with no load logged: the second loadAllAd neither adds
        // ads nor reloads ready ones, and the blank placement still fails.
        assertEquals(ads.toSet(), AdManager.list.toSet())
        assertEquals(3, AdManager.list.size)
        assertEquals(0, logs(tag, "LoadLoaded"))
        assertTrue(AdManager.place2LoadFail)
    }

    @Test
    fun getReadyAdGivesReadyAdOrNull() {
        init()
        assertNull(AdManager.getReadyAd())
        idle()
        assertTrue(AdManager.getReadyAd()!!.isAdReady)
    }

    @Test
    fun showTopOnActsAtOnceWithoutAdAndAfterCloseWithAd() {
        var actions = 0
        val listener = object : onActionListener {
            override fun onAction() { actions++ }
        }
        init()
        AdManager.showTopOn(activity, listener)
        // With no ready ad, onAction runs synchronously inside showTopOn.
        assertEquals(1, actions)
        idle()
        AdManager.showTopOn(activity, listener)
        idle(900)
        // By 900 ms, LAST_AD_SHOW is set but onAction has not run, because the stub closes a shown
        // ad 1000 ms after show, inside the next idle.
        assertEquals(1, actions)
        assertTrue(AdManager.LAST_AD_SHOW > 0)
        idle(3000)
        assertEquals(2, actions)
    }

    @Test
    fun showWelcomeAdShowsOneAdThenGoesOnAfterClose() {
        init()
        idle()
        val remaining = mutableListOf<Long>()
        var goMain = 0
        AdManager.showWelcomeAd(activity, 3000, { remaining.add(it) }) { goMain++ }.start()
        idle(900)
        assertEquals(0, goMain)
        idle(3000)
        // goMain follows the ad's close, once, with exactly one AdShow logged.
        assertEquals(1, goMain)
        assertEquals(1, logs(tag, "AdShow"))
        // Remaining times start at or below the 3000 ms budget and strictly fall.
        assertTrue(remaining.first() <= 3000 && remaining.zipWithNext().all { (a, b) -> b < a })
    }

    @Test
    fun showWelcomeAdGoesOnAtFinishWithoutAd() {
        init("", "", "")
        var goMain = 0
        AdManager.showWelcomeAd(activity, 3000, {}) { goMain++ }.start()
        // With no ad to show, goMain waits for the 3000 ms end: none at 2800 ms, one by 3300 ms.
        idle(2800)
        assertEquals(0, goMain)
        idle(500)
        assertEquals(1, goMain)
    }

    private class Welcome : WelcomeListener {
        val progress = mutableListOf<Int>()
        var goMain = 0
        override fun onTime(progressInt: Int) { progress.add(progressInt) }
        override fun goMain() { goMain++ }
    }

    private fun startWelcome(): Welcome {
        val welcome = Welcome()
        val handler = Handler(Looper.getMainLooper())
        handler.post(AdManager.showWelComeAd(activity, handler, 3000, welcome))
        return welcome
    }

    @Test
    fun showWelComeAdReportsProgressAndGoesOnOnceAfterClose() {
        init()
        idle()
        val welcome = startWelcome()
        idle(900)
        assertEquals(0, welcome.goMain)
        assertTrue(welcome.progress.size > 1 && welcome.progress.zipWithNext().all { (a, b) -> b > a })
        idle(1000)
        assertEquals(1, welcome.goMain)
        val runs = welcome.progress.size
        idle(5000)
        // Five more seconds with no new progress and goMain still 1 mean the runnable stops once
        // goMain has run.
        assertEquals(runs, welcome.progress.size)
        assertEquals(1, welcome.goMain)
    }

    @Test
    fun showWelComeAdGoesOnEarlyWhenLoadsOrShowFail() {
        init("", "", "")
        idle()
        val failedLoads = startWelcome()
        idle(100)
        // All loads failed, so goMain comes within 100 ms instead of after 3000.
        assertEquals(1, failedLoads.goMain)

        reset()
        init()
        idle()
        // A finishing activity makes the stub show fail, and LAST_AD_SHOW must stay 0 after that
        // failed show.
        activity.finish()
        val failedShow = startWelcome()
        idle(100)
        assertEquals(1, failedShow.goMain)
        assertEquals(0L, AdManager.LAST_AD_SHOW)
    }

    @Test
    fun showWelComeAdShowsAdReadyAfterEarlierFailedLoads() {
        init()
        AdManager.list.clear()
        // Setting isInit false makes every stub load fail with 2001. The second loadAllAd, after
        // it is set back, must load an ad that the welcome screen then shows.
        TUSDK.isInit = false
        AdManager.loadAllAd()
        idle()
        TUSDK.isInit = true
        AdManager.loadAllAd()
        idle()
        val welcome = startWelcome()
        idle(900)
        assertEquals(0, welcome.goMain)
        idle(1000)
        assertEquals(1, welcome.goMain)
        assertEquals(1, logs(tag, "AdShow"))
    }
}
