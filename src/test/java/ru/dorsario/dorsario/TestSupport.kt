package ru.dorsario.dorsario

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.shadows.ShadowLooper
import ru.dorsario.dorsario.data.features.auth.AuthRepository
import ru.dorsario.dorsario.data.features.auth.LoginParams
import ru.dorsario.dorsario.di.API_URL_PROPERTY
import ru.dorsario.dorsario.stub.StubServer

/**
 * Starts the stub server for each test and points the app's API setting at it.
 */
class StubServerRule(private val countryCode: String = "RU") : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start(countryCode)
        // Set in before(), ahead of any activity, so the app picks up this stub's URL.
        System.setProperty(API_URL_PROPERTY, server.url)
    }

    override fun after() {
        server.stop()
    }
}

val app: App
    get() = ApplicationProvider.getApplicationContext()

/**
 * Resolves from the running app's container, so tests share its singletons.
 */
inline fun <reified T : Any> inject(): T = app.kodein.direct.instance()

/**
 * Registers the user in the stub and logs in through the app's own repository.
 */
fun logIn(server: StubServer, contact: String, password: String = "pa\"ss") {
    // The default password contains a double quote, which the form must carry through intact.
    server.addUser(contact, "Ivan", password)
    runBlocking { inject<AuthRepository>().login(LoginParams(contact, password)) }
}

/**
 * Runs the main looper until the condition holds, while background work goes on.
 */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    // The deadline defaults to 10 000 ms. When it passes, check throws with the timeout in the
    // message.
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMillis ms" }
        // Idling runs posted main-thread tasks, and the sleep gives background threads time to
        // progress.
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}
