/*
 * A Firebase messaging service that reacts only to token changes. Its broadcast carries no extras,
 * not even the new token.
 */
package ca.qualalor.oncallhealthandroid.api.pushnotifications

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService

/** Tells the app (the `didUpdateFcmToken` broadcast) when the push token changes, so it is registered again. */
class PushNotificationService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("didUpdateFcmToken"))
    }
}
