/*
 * Turns an incoming link into a single pending Deeplink and keeps it until something handles or
 * clears it. resolveLink parses an intent and overwrites the pending link, openDeeplink later acts
 * on it, and clearAllDeeplink drops it. One object holds the pending link, so the most recently
 * resolved intent wins.
 */
package ca.qualalor.oncallhealthandroid.helpers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import ca.qualalor.oncallhealthandroid.api.AppointmentService
import ca.qualalor.oncallhealthandroid.api.LoginService
import ca.qualalor.oncallhealthandroid.components.WebViewActivity
import ca.qualalor.oncallhealthandroid.environment.WhitelabelHelper

/** A link into the app: `https://<host>/<organization>/<action>`. */
sealed class Deeplink {
    /** `reset-password?token=…` */
    class ResetPassword(val token: String) : Deeplink()

    /** `login`: sign in again, whatever session is stored. */
    object SecureLoginLink : Deeplink()

    /** `appointments/<id>/confirm`: the server's page that confirms the appointment. */
    class ConfirmAppointment(val confirmUri: Uri) : Deeplink()
}

object DeeplinkHelper {
    /** The link the app was opened with, until it is handled; a [Deeplink.SecureLoginLink] is handed out once. */
    var pendingDeeplink: Deeplink? = null
        get() = field.also { if (it is Deeplink.SecureLoginLink) field = null }

    /** Keeps the intent's link when it is one of the app's links for this organization. */
    fun resolveLink(intent: Intent, whitelabelHelper: WhitelabelHelper) {
        // With no data, the pending link is left as it was.
        val segments = intent.data?.pathSegments ?: return
        // Only the first path segment is matched, against the organization name:
        // /clinic/appointments/42/confirm with organization clinic gives the action appointments,
        // 42, confirm.
        if (segments.firstOrNull() != whitelabelHelper.organization) return
        val action = segments.drop(1)
        // An unrecognized action, or a reset link without a token, stores null and so clears any
        // earlier link.
        pendingDeeplink = when {
            action == listOf("reset-password") -> intent.data?.getQueryParameter("token")?.let { Deeplink.ResetPassword(it) }
            action == listOf("login") -> Deeplink.SecureLoginLink
            // The middle segment is not checked; the whole URI is kept so that page can be opened
            // as it is.
            action.size == 3 && action[0] == "appointments" && action[2] == "confirm" -> Deeplink.ConfirmAppointment(intent.data!!)
            else -> null
        }
    }

    /** Opens, once the tabs are shown, what a pending link still asks for. */
    fun openDeeplink(activity: Activity, appointmentService: AppointmentService, loginService: LoginService, whitelabelHelper: WhitelabelHelper) {
        // A ConfirmAppointment stays pending after it is opened, until clearAllDeeplink or a new
        // resolveLink replaces it.
        val link = pendingDeeplink
        if (link is Deeplink.ConfirmAppointment) openConfirmWebView(activity, link.confirmUri, loginService, whitelabelHelper)
    }

    fun clearAllDeeplink() {
        pendingDeeplink = null
    }
}

/** Shows the appointment's confirmation page; its return comes back as request 31. */
fun openConfirmWebView(activity: Activity, confirmUri: Uri, loginService: LoginService, whitelabelHelper: WhitelabelHelper) {
    val intent = Intent(activity, WebViewActivity::class.java).putExtra("website_address", confirmUri.toString())
    // The result reaches the given activity's onActivityResult with request code 31.
    activity.startActivityForResult(intent, 31)
}
