/*
 * One-method callback; the tests expect exactly one onAction for each showTopOn call.
 */
package com.ad.toponlibrary

/**
 * showTopOn calls onAction when the caller may go on: no ad was ready, or the shown ad closed or failed.
 */
interface onActionListener {
    fun onAction()
}
