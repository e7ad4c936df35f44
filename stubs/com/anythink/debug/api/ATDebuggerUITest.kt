// Stand-in for the ad SDK's debug package, not the SDK itself: it logs where the SDK would show its
// debug screen.
package com.anythink.debug.api

import android.content.Context
import android.util.Log

object ATDebuggerUITest {
    fun showDebuggerUI(context: Context, debugKey: String) {
        Log.i("ATDebuggerUITest", "debug screen shown, key $debugKey")
    }
}
