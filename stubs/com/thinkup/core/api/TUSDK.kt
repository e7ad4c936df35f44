// Stand-in for the ad SDK's core package, not the SDK itself: it keeps that it was started, answers
// the EU traffic check from the country of the context's locale and logs where the SDK would show
// its consent form. Callbacks are posted to the main looper, as the SDK's are.
package com.thinkup.core.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

class AdError(val code: String, val desc: String)

class TUAdInfo(val showId: String)

interface NetTrafficeCallback {
    fun onResultCallback(isEU: Boolean)
    fun onErrorCallback(errorMsg: String)
}

internal fun postOnMain(delayMillis: Long = 0, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, delayMillis)
}

object TUSDK {
    private const val TAG = "TUSDK"
    private val euCountries = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
        "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"
    )

    /** The consent level held: 2 means that none was chosen yet. */
    private const val gdprDataLevel = 2

    internal var isInit = false

    fun init(context: Context?, appId: String, appKey: String) {
        isInit = true
        Log.i(TAG, "init appId=$appId")
    }

    fun checkIsEuTraffic(context: Context?, callback: NetTrafficeCallback) {
        val country = context?.resources?.configuration?.locales?.get(0)?.country.orEmpty()
        postOnMain {
            if (country.isEmpty()) callback.onErrorCallback("the locale has no country")
            else callback.onResultCallback(country in euCountries)
        }
    }

    /**
     * Fixed at 2 whatever showGdprAuth did, whereas the real SDK returns the level the user chose.
     */
    fun getGDPRDataLevel(context: Context?): Int = gdprDataLevel

    fun showGdprAuth(context: Context?) {
        Log.i(TAG, "GDPR consent form shown")
    }
}
