package ru.dorsario.dorsario

import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.shadows.ShadowLooper
import ru.dorsario.dorsario.di.API_URL_PROPERTY
import ru.dorsario.dorsario.stub.StubServer

/**
 * Starts the stub server for each test and points the app's API setting at it.
 */
class StubServerRule(private val countryCode: String = "RU") : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start(countryCode)
        System.setProperty(API_URL_PROPERTY, server.url)
    }

    override fun after() {
        server.stop()
    }
}

val app: App
    get() = ApplicationProvider.getApplicationContext()

inline fun <reified T : Any> inject(): T = app.kodein.direct.instance()

/**
 * Runs the main looper until the condition holds, while background work goes on.
 */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMillis ms" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}
