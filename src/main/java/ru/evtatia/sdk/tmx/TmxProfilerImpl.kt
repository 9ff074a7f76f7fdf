/*
 * Wraps the ThreatMetrix profiling singleton. The constructor initializes it with a fixed server,
 * timeout and location setting, and every profiling call then goes through it. The listener-based
 * profile is the core path: the blocking variant reuses it and waits on a queue, while the
 * session-id variant only logs the outcome.
 */
package ru.evtatia.sdk.tmx

import android.content.Context
import android.util.Log

import com.threatmetrix.TrustDefender.TMXConfig
import com.threatmetrix.TrustDefender.TMXProfiling
import com.threatmetrix.TrustDefender.TMXProfilingConnections.TMXProfilingConnections
import com.threatmetrix.TrustDefender.TMXStatusCode

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

internal class TmxProfilerImpl(context: Context) : TmxProfiler {

    init {
        TMXProfiling.getInstance()
            .init(
                TMXConfig()
                    .setOrgId("ORG_ID_PLACEHOLDER")
                    .setFPServer("fp.profiling.example")
                    .setContext(context.applicationContext)
                    .setProfilingConnections(TMXProfilingConnections())
                    .setProfileTimeout(30, TimeUnit.SECONDS)
                    .setRegisterForLocationServices(false)
            )
    }

    override fun profile(): TmxProfiler.Result {
        // A one-slot queue is enough because the listener receives one terminal result. take()
        // blocks the caller until offer() supplies that result from the callback, and throws
        // InterruptedException if the thread is interrupted.
        return with(ArrayBlockingQueue<TmxProfiler.Result>(1)) {
            profile { result -> offer(result) }
            take()
        }
    }

    override fun profile(sessionId: String) {
        TMXProfiling.getInstance().profile(sessionId) { result ->
            val status: String = result?.run {
                status?.toString() ?: "Result.status is null"
            } ?: "Result is null"
            Log.d("TmxProfiler", status)
        }
    }

    override fun profile(listener: (result: TmxProfiler.Result) -> Unit) {
        TMXProfiling.getInstance().profile { result ->
            when (result?.status) {
                null -> {
                    // Reached when result or its status is null, so the description is "Result is
                    // null" for a null result and "Result.status is null" otherwise.
                    val description: String = result?.run {
                        status?.toString() ?: "Result.status is null"
                    } ?: "Result is null"
                    listener(TmxProfiler.Result.Fail(description))
                }
                // Profiling is not finished yet, start it again
                TMXStatusCode.TMX_NotYet -> {
                    // The listener is not called for NotYet. It only receives a later terminal
                    // status from the restarted run.
                    profile(listener)
                }
                TMXStatusCode.TMX_OK -> {
                    val sessionId: String = result.sessionID
                    listener(TmxProfiler.Result.Success(sessionId))
                }
                else -> {
                    val description: String = result.status.toString()
                    listener(TmxProfiler.Result.Fail(description))
                }
            }
            // Runs after every branch, including NotYet, so each attempt is logged.
            Log.d("TmxProfiler", "status: ${result?.status}")
        }
    }

}
