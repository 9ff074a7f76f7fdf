package ru.dorsario.dorsario.tmx

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import ru.dorsario.dorsario.app
import ru.dorsario.dorsario.waitUntil
import ru.evtatia.sdk.tmx.TmxProfiler

@RunWith(RobolectricTestRunner::class)
class TmxProfilerTest {

    @Test
    fun blockingProfileRetriesUntilTheSessionIsReady() {
        // profile() blocks the calling thread until a result is ready.
        val result = TmxProfiler.Factory.create(app).profile()

        assertTrue(result is TmxProfiler.Result.Success)
        assertTrue((result as TmxProfiler.Result.Success).sessionId.isNotEmpty())
    }

    @Test
    fun listenerAnswersOnceAndSessionProfileLogsItsStatus() {
        val profiler = TmxProfiler.Factory.create(app)
        val answers = mutableListOf<TmxProfiler.Result>()
        val answered = CountDownLatch(1)

        profiler.profile { synchronized(answers) { answers += it }; answered.countDown() }
        assertTrue(answered.await(5, TimeUnit.SECONDS))
        // The short sleep lets a second callback arrive, which the count of one would catch.
        Thread.sleep(200)
        assertEquals(1, answers.size)

        // With a session id there is no callback; the status shows only in the log under
        // TmxProfiler.
        profiler.profile("session-1")
        waitUntil { ShadowLog.getLogsForTag("TmxProfiler").any { it.msg == "TMX_OK" } }
    }
}
