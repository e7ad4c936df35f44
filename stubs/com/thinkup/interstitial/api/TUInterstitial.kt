// Stand-in for the ad SDK's interstitial package, not the SDK itself: an ad loads when the SDK was
// started and its placement id is not blank, and a shown ad closes itself one second later, as if
// the viewer closed it. Callbacks are posted to the main looper, as the SDK's are.
package com.thinkup.interstitial.api

import android.app.Activity
import android.content.Context
import com.thinkup.core.api.AdError
import com.thinkup.core.api.TUAdInfo
import com.thinkup.core.api.TUSDK
import com.thinkup.core.api.postOnMain
import java.util.UUID

interface TUInterstitialListener {
    fun onInterstitialAdLoaded()
    fun onInterstitialAdLoadFail(adError: AdError?)
    fun onInterstitialAdClicked(adInfo: TUAdInfo?)
    fun onInterstitialAdShow(adInfo: TUAdInfo?)
    fun onInterstitialAdClose(adInfo: TUAdInfo?)
    fun onInterstitialAdVideoStart(adInfo: TUAdInfo?)
    fun onInterstitialAdVideoEnd(adInfo: TUAdInfo?)
    fun onInterstitialAdVideoError(adError: AdError?)
}

class TUInterstitial(context: Context?, val mPlacementId: String) {
    var isAdReady = false
        private set
    private var listener: TUInterstitialListener? = null

    fun setAdListener(listener: TUInterstitialListener) {
        this.listener = listener
    }

    fun load() {
        val error = when {
            !TUSDK.isInit -> AdError("2001", "SDK not initialized")
            mPlacementId.isBlank() -> AdError("2002", "placement id is blank")
            else -> null
        }
        postOnMain {
            if (error != null) {
                listener?.onInterstitialAdLoadFail(error)
            } else {
                isAdReady = true
                listener?.onInterstitialAdLoaded()
            }
        }
    }

    /**
     * Never calls onInterstitialAdClicked, onInterstitialAdVideoStart or onInterstitialAdVideoEnd,
     * which the real SDK calls on a click or for a video ad.
     */
    fun show(activity: Activity) {
        if (!isAdReady || activity.isFinishing || activity.isDestroyed) {
            postOnMain { listener?.onInterstitialAdVideoError(AdError("3001", "no ready ad or no live activity")) }
            return
        }
        isAdReady = false
        val info = TUAdInfo(UUID.randomUUID().toString())
        postOnMain { listener?.onInterstitialAdShow(info) }
        postOnMain(1000) { listener?.onInterstitialAdClose(info) }
    }
}
