/*
 * Callbacks for an interstitial's load failure, successful show, failed show and close.
 */
package com.ad.toponlibrary

interface AdListener {
    fun loadFail(placeId:String)
    fun showSuccess()
    fun showFail()
    fun showClose()
}
