package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/**
 * Stand-in for Firebase messaging (not served here): hands out this install's push token as a
 * real play-services Task. The host's part may issue a new token with [renewToken].
 */
class FirebaseMessaging private constructor() {
    private var currentToken = UUID.randomUUID().toString()

    /**
     * Done at once; Firebase fetches the token from its servers.
     */
    val token: Task<String> get() = Tasks.forResult(currentToken)

    fun renewToken(): String = UUID.randomUUID().toString().also { currentToken = it }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
