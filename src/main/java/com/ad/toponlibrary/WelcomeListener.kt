/*
 * Receives welcome countdown progress as a percentage and the signal to leave.
 */
package com.ad.toponlibrary

interface WelcomeListener {
    fun onTime(progressInt:Int)
    fun goMain()
}
