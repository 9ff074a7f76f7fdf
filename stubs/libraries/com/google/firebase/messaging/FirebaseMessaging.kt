/*
 * Stand-in for the Firebase Cloud Messaging client (FirebaseMessaging in firebase-messaging): the
 * real one gets its push token from Google's servers, which can't be reached here, and needs the
 * maker's google-services values. The build leaves the real class out of the unpacked library and
 * uses this one: it issues one random token per process. The rest of firebase-messaging
 * (FirebaseMessagingService, RemoteMessage) is the real package.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    private val pushToken = UUID.randomUUID().toString()

    /**
     * Already completed here; the real task waits on a network fetch.
     */
    val token: Task<String>
        get() = Tasks.forResult(pushToken)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
