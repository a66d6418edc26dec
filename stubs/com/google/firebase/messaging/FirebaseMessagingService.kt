package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Stand-in for Firebase's messaging service base class (not served here): the app overrides onNewToken. */
abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
