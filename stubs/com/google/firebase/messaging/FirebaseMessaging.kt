// Stand-in for Firebase Cloud Messaging's client (com.google.firebase:firebase-messaging), whose
// token calls go to Google's servers: the members the app calls. This device's token is made on
// first request and kept until deleteToken, as the real client keeps it until it is deleted.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {

    /** This device's token, or null before the first request and after deleteToken (the push stand-in delivers to it). */
    @get:Synchronized
    var token: String? = null
        private set

    @Synchronized
    fun getToken(): Task<String> = Task.forResult(token ?: UUID.randomUUID().toString().also { token = it })

    @Synchronized
    fun deleteToken(): Task<Void?> {
        token = null
        return Task.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
