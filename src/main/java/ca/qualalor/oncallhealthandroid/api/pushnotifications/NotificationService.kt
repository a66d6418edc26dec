/*
 * Sends the device's push token to the server for one profile so that push notifications reach
 * this device; the reply body is not parsed.
 */
package ca.qualalor.oncallhealthandroid.api.pushnotifications

import android.content.Context
import ca.qualalor.oncallhealthandroid.api.OnCallRequest

class NotificationService(private val context: Context) {
    /** Registers the device's push token for the profile. */
    fun updatePushNotificationToken(profileId: Int, token: String, callback: (Result<Unit>) -> Unit) {
        OnCallRequest.send(context, "POST", "profiles/$profileId/push-token", mapOf("token" to token), callback)
    }
}
