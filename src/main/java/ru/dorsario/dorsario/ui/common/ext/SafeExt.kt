/*
 * Runs a block and turns any thrown Exception into a null result, logging it with Timber unless it
 * is silenced.
 */
package ru.dorsario.dorsario.ui.common.ext

import timber.log.Timber

/**
 * A null return can mean either a failure or a block that returned null.
 */
fun <T> safe(silent: Boolean = false, block: () -> T): T? {
    var result: T? = null

    try {
        result = block()
    } catch (e: Exception) {
        if (!silent) {
            Timber.e(e)
        }
    }

    return result
}

suspend fun <T> safeSuspended(block: suspend () -> T): T? {
    var result: T? = null

    try {
        result = block()
    } catch (e: Exception) {
        Timber.e(e)
    }

    return result
}
