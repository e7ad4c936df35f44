/*
 * Wraps the ad SDK's interstitial ads for three placements in one shared object. init stores the
 * context and placement IDs, runs the EU traffic check and starts the SDK. Unless the debug UI is
 * requested, it then calls loadAllAd to load all three ads. Each show request picks a random ready
 * ad through getReadyAd and showAD, which reports progress to the caller as the type_ integer
 * codes. The two welcome-screen helpers retry showAD every 100 ms during a countdown, and they
 * read the shared load-failure flags to decide when to give up and call goMain.
 */
package com.ad.toponlibrary

import android.app.Activity
import android.app.Application
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import com.anythink.debug.api.ATDebuggerUITest
import com.thinkup.core.api.AdError
import com.thinkup.core.api.NetTrafficeCallback
import com.thinkup.core.api.TUAdInfo
import com.thinkup.core.api.TUSDK
import com.thinkup.interstitial.api.TUInterstitial
import com.thinkup.interstitial.api.TUInterstitialListener

/**
 *@name :AdManager
 *@description: TopOn 广告封装
 */
object AdManager {
    var mTAG = "-----------TopOn-----------"

    /**
     * Codes passed to the showAD callback, in this order: no ready ad, or a ready ad was found and
     * is about to be shown; then show success, close or video failure.
     */
    const val type_no_cache = 0
    const val type_has_cache = 1
    const val type_show_success = 2
    const val type_show_close = 3
    const val type_show_fail = 4

    /**
     * Wall-clock time in milliseconds of the last successful show through showAD; nothing in this
     * object reads it.
     */
    var LAST_AD_SHOW = 0L

    /**
     * Placement IDs set by init; loadAllAd builds the interstitials from them, so init must run
     * before any load or show call.
     */
    var place1Id = ""
    var place2Id = ""
    var place3Id = ""

    /**
     * Set when that placement's load fails. Cleared each time loadAllAd runs.
     */
    var place1LoadFail = false
    var place2LoadFail = false
    var place3LoadFail = false

    /**
     * Holds the three interstitials once loadAllAd has filled it; getReadyAd shuffles it in place,
     * so its order is not the placement order.
     */
    val list = mutableListOf<TUInterstitial>()
    var mContext: Application? = null

    /**
     * @param showDebugUI 是否显示TopOn Debug 页面,用于测试广告ID,正式环境需要设为false
     */
    fun init(
        tag: String,
        context: Application,
        appId: String,
        appKey: String,
        debugKey:String = "",
        id1: String,
        id2: String,
        id3: String,
        showDebugUI :Boolean = false
    ) {
        // Replaces the default tag for all later logging in this object.
        mTAG = tag


        mContext = context

        place1Id = id1
        place2Id = id2
        place3Id = id3

        TUSDK.checkIsEuTraffic(mContext, object : NetTrafficeCallback {
            override fun onResultCallback(isEU: Boolean) {
                Log.e(mTAG, "onResultCallback:$isEU")
                // Consent is requested only for EU traffic whose GDPR data level matches the
                // checked value; errors from the check are only logged.
                if (isEU){
                    if (TUSDK.getGDPRDataLevel(mContext) == 2) {
                        TUSDK.showGdprAuth(mContext)
                    }
                }
            }

            override fun onErrorCallback(errorMsg: String) {
                Log.e(mTAG, "onErrorCallback:$errorMsg")
            }
        })
        TUSDK.init(mContext, appId, appKey)

        // With the debug UI on, nothing is loaded here, so loadAllAd has to be called separately
        // before any ad can be shown.
        if (showDebugUI){
            ATDebuggerUITest.showDebuggerUI(context,debugKey)
        }
        else{
            loadAllAd()
        }
    }

    @JvmStatic
    fun loadAllAd() {
        // The flags are reset before loading so that the welcome countdown only sees failures from
        // this round of loads.
        place1LoadFail = false
        place2LoadFail = false
        place3LoadFail = false
        // The interstitials are created only on the first call; later calls reuse them and reload
        // the ones that are not ready.
        if (list.size <= 0) {
            list.add(TUInterstitial(mContext, place1Id))
            list.add(TUInterstitial(mContext, place2Id))
            list.add(TUInterstitial(mContext, place3Id))
        }

        list.forEach {
            // Ready ads keep their cached content and are not reloaded.
            if (!it.isAdReady) {
                setCallBack(it,object :AdListener{
                    override fun loadFail(placeId:String) {
                        Log.d(mTAG, "-loadFail------placeId------" + placeId)
                        // These are separate ifs, not else-if, so if two placement IDs are equal,
                        // one failure sets both flags.
                        if (placeId == place1Id){
                            place1LoadFail = true
                        }
                        if (placeId == place2Id){
                            place2LoadFail = true
                        }
                        if (placeId == place3Id){
                            place3LoadFail = true
                        }
                    }

                    override fun showSuccess() {

                    }

                    override fun showFail() {

                    }

                    override fun showClose() {

                    }

                })
                it.load()
            }
        }
    }

    @JvmStatic
    fun getReadyAd(): TUInterstitial? {
        // Shuffling first makes the pick random among ready ads. It returns the first ready one,
        // or null when none is ready, for example while all three are still loading.
        list.shuffle()
        list.forEach {
            if (it.isAdReady) {
                Log.d(mTAG, "-cache------------")
                return it
            }
        }
        return null
    }

    @JvmStatic
    fun showWelcomeAd(activity: Activity, totalTim: Long,countAction: (Long)->Unit,goMain:()->Unit): CountDownTimer {
        var alreadyShow = false
        val timer = object : CountDownTimer(totalTim, 100) {
            override fun onTick(millisUntilFinished: Long) {
                countAction(millisUntilFinished)
                Log.d(mTAG, "onTick " + Thread.currentThread().name + "  timer=$this")
                if (!alreadyShow){
                    showAD(activity) {
                        // Once an ad is found, later ticks stop trying to show another one; goMain
                        // then waits for that ad's close or failure.
                        if (it == type_has_cache){
                            alreadyShow = true
                        }
                        when (it) {
                            type_show_close,
                            type_show_fail->{

                                Log.d(mTAG, "goMain 111 " + Thread.currentThread().name + "   ")
                                goMain()
                            }
                        }
                    }
                }

            }

            override fun onFinish() {
                Log.d(mTAG, "onFinish()  " + Thread.currentThread().name + "   ")
                if (!alreadyShow){
                    showAD(activity) {
                        when (it) {
                            type_no_cache,
                            type_show_close,
                            type_show_fail->{

                                Log.d(mTAG, "goMain 222 " + Thread.currentThread().name + "   ")
                                goMain()
                            }
                        }
                    }
                }

            }
        }
        return timer
    }

    /**
     * @param totalTime 总时间
     * @param listener 回调
     */
    @JvmStatic
    fun showWelComeAd(activity: Activity,handler: Handler, totalTime: Long, listener: WelcomeListener): Runnable {
        var remaining = totalTime

        //每次减去的时间
        val decreaseTime = 100L
        var alreadyShow = false
        var isContinue = true
        val r = object : Runnable {
            override fun run() {
                remaining -= decreaseTime
                if (remaining <= 0){
                    //展示插屏广告
                    if (!alreadyShow){
                        showAD(activity) {
                            when (it) {
                                type_no_cache,
                                type_show_close,
                                type_show_fail->{

                                    Log.d(mTAG, "goMain 222 " + Thread.currentThread().name + "   ")
                                    listener.goMain()
                                }
                            }
                        }
                    }
                }
                else{
                    // This line runs only while remaining is above zero, so totalTime is positive
                    // here. Example: with totalTime 3000, the first run has remaining 2900; Long
                    // division gives 290000/3000 = 96, so progress is 4.
                    val progress = 100 - remaining*100/totalTime
                    listener.onTime(progress.toInt())
                    if (!alreadyShow){
                        //加载失败,结束延迟加载
                        if (place1LoadFail && place2LoadFail && place3LoadFail){
                            isContinue = false
                            listener.goMain()

                            Log.d(mTAG, "goMain 000 三个id都加载失败 " + Thread.currentThread().name + "   ")
                        }
                        //展示插屏广告
                        showAD(activity) {
                            // A found ad stops further show attempts, but the runnable keeps
                            // reposting and calling onTime until a close or failure sets
                            // isContinue to false.
                            if (it == type_has_cache){
                                alreadyShow = true
                            }
                            when (it) {
                                type_show_close,
                                type_show_fail->{
                                    Log.d(mTAG, "goMain 111 " + Thread.currentThread().name + "   ")
                                    isContinue = false
                                    listener.goMain()
                                }
                            }
                        }
                    }

                    if (isContinue){
                        handler.postDelayed(this,decreaseTime)
                    }
                }
            }
        }
        return r

    }


    /**
     * Wraps an AdListener in an SDK listener. A load failure passes on the ad's placement ID, and
     * show, close and video error map to showSuccess, showClose and showFail. All other events are
     * ignored or only logged.
     */
    private fun setCallBack(ad: TUInterstitial,listener: AdListener) {
        ad.setAdListener(object : TUInterstitialListener {
            override fun onInterstitialAdLoaded() {
                Log.d(mTAG, "LoadLoaded  " +  ad.mPlacementId)
            }

            override fun onInterstitialAdLoadFail(adError: AdError?) {
                Log.d(mTAG, "LoadFail:" + adError?.code + "  " + adError?.desc)

                listener.loadFail(ad.mPlacementId)

            }

            override fun onInterstitialAdClicked(adInfo: TUAdInfo?) {

            }

            override fun onInterstitialAdShow(adInfo: TUAdInfo?) {
                Log.d(mTAG, "AdShow  " + adInfo?.showId + "   ")
                listener.showSuccess()
                // Starts loading the next ad for the same placement as soon as this one shows, so
                // that it can be ready for the next show call.
                ad.load()
            }

            override fun onInterstitialAdClose(adInfo: TUAdInfo?) {
                listener.showClose()
            }

            override fun onInterstitialAdVideoStart(adInfo: TUAdInfo?) {

            }

            override fun onInterstitialAdVideoEnd(adInfo: TUAdInfo?) {

            }

            override fun onInterstitialAdVideoError(adError: AdError?) {
                listener.showFail()
            }

        })
    }

    @JvmStatic
    private fun showAD(activity: Activity, action: (Int) -> Unit) {
        val readyAd = getReadyAd()
        if (readyAd != null) {
            Log.d(mTAG, "readyAd  " + readyAd.mPlacementId + "   ")
            action(type_has_cache)
            setCallBack(readyAd,object :AdListener{
                override fun loadFail(placeId: String) {

                }

                override fun showSuccess() {
                    action(type_show_success)
                    LAST_AD_SHOW = System.currentTimeMillis()
                }

                override fun showFail() {
                    action(type_show_fail)
                }

                override fun showClose() {
                    action(type_show_close)
                }
            })
            readyAd.show(activity)
        } else {
            action(type_no_cache)
        }
    }

    @JvmStatic
    fun showTopOn(activity: Activity, listener:onActionListener) {
        showAD(activity) {
            when (it) {
                type_no_cache,
                type_show_close,
                type_show_fail->{
                    listener.onAction()
                }
            }
        }
    }
}
