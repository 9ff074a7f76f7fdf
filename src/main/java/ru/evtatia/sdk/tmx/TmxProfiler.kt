package ru.evtatia.sdk.tmx

import android.content.Context

/**
 * ThreatMetrix profiler.
 */
interface TmxProfiler {

    /**
     * Result of [TmxProfiler.profile] method.
     */
    sealed class Result {

        /**
         * Successfully profiled the device.
         */
        data class Success(

            /**
             * Your ThreatMetrix session identifier.
             */
            val sessionId: String

        ) : Result()

        /**
         * Profile was unsuccessful.
         */
        data class Fail(

            /**
             * The reason of fail.
             */
            val description: String

        ) : Result()

    }

    /**
     * Profile device.
     *
     * Blocks current thread until device is profiled.
     *
     * Throws [InterruptedException] if current thread is interrupted while waiting.
     *
     * Returns a [Result] object when device is profiled.
     */
    @Throws(InterruptedException::class)
    fun profile(): Result

    /**
     * Profile device with specified session identifier.
     *
     * @param sessionId Your ThreatMetrix session identifier.
     */
    fun profile(sessionId: String)

    /**
     * Profile device.
     *
     * Unlike [profile] immediately returns and calls `listener`
     * with the profiling result.
     *
     * @param listener Profiling result listener.
     */
    fun profile(listener: (result: Result) -> Unit)

    /**
     * Factory of [TmxProfiler].
     */
    object Factory {

        /**
         * Creates new instance of [TmxProfiler].
         *
         * @param context Current running context (Application or Activity context).
         */
        fun create(context: Context): TmxProfiler {
            // Each call builds a new instance, and each instance runs the shared TMXProfiling
            // singleton's init again with the same fixed settings. The interface is the only type
            // callers see.
            return TmxProfilerImpl(context)
        }

    }

}
