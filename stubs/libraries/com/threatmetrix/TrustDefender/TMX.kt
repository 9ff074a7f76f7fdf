/*
 * Stand-in for the ThreatMetrix SDK (com.threatmetrix.TrustDefender), which the registry doesn't
 * serve: a plain device-profiling service with only the members the app calls. A profile pass runs
 * on a background thread and answers through the callback: the first pass after init only starts
 * profiling and answers TMX_NotYet, later passes answer TMX_OK with a new session id.
 */
package com.threatmetrix.TrustDefender

import android.content.Context
import java.util.UUID
import java.util.concurrent.TimeUnit

enum class TMXStatusCode {
    TMX_OK,
    TMX_NotYet,
    TMX_Internal_Error
}

interface TMXProfilingConnectionsInterface

class TMXConfig {
    var orgId: String? = null
        private set
    var fpServer: String? = null
        private set
    var context: Context? = null
        private set
    var timeoutMillis: Long = 0
        private set

    fun setOrgId(orgId: String) = apply { this.orgId = orgId }

    fun setFPServer(fpServer: String) = apply { this.fpServer = fpServer }

    fun setContext(context: Context) = apply { this.context = context }

    fun setProfilingConnections(connections: TMXProfilingConnectionsInterface) = this

    fun setProfileTimeout(timeout: Int, unit: TimeUnit) = apply { timeoutMillis = unit.toMillis(timeout.toLong()) }

    fun setRegisterForLocationServices(register: Boolean) = this
}

fun interface TMXEndNotifier {
    fun complete(result: TMXProfilingHandle.Result?)
}

class TMXProfilingHandle {
    class Result(val sessionID: String, val status: TMXStatusCode?)
}

class TMXProfiling private constructor() {

    private var config: TMXConfig? = null
    private var started = false

    @Synchronized
    fun init(config: TMXConfig) {
        this.config = config
        started = false
    }

    fun profile(notifier: TMXEndNotifier) = profile(UUID.randomUUID().toString(), notifier)

    fun profile(sessionId: String, notifier: TMXEndNotifier) {
        Thread {
            val status = synchronized(this) {
                when {
                    config?.context == null || config?.orgId == null -> TMXStatusCode.TMX_Internal_Error
                    !started -> TMXStatusCode.TMX_NotYet.also { started = true }
                    else -> TMXStatusCode.TMX_OK
                }
            }
            notifier.complete(TMXProfilingHandle.Result(sessionId, status))
        }.start()
    }

    companion object {
        private val instance = TMXProfiling()

        @JvmStatic
        fun getInstance() = instance
    }
}
