/*
 * Reports analytics events to YandexMetrica on the IO dispatcher and logs failures with Timber
 * instead of throwing.
 */
package ru.dorsario.dorsario.utils

import androidx.lifecycle.LifecycleCoroutineScope
import com.yandex.metrica.YandexMetrica
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

fun trackEvent(event: String, params: Map<String, Any>? = null) {
    // GlobalScope means closing a screen never cancels the report, and a null params map sends the
    // event name alone.
    GlobalScope.launch {
        try {
            withContext(Dispatchers.IO) {
                if (params == null) {
                    YandexMetrica.reportEvent(event)
                } else {
                    YandexMetrica.reportEvent(event, params)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}

fun trackEvent(
    event: String,
    scope: LifecycleCoroutineScope
) {
    // The report runs in the given lifecycle scope, so it is cancelled if that lifecycle ends
    // first, and no params are sent.
    scope.launch {
        try {
            withContext(Dispatchers.IO) {
                YandexMetrica.reportEvent(event)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
