/*
 * Wraps the signed-in user's endpoints on OnCallRequest; each reply comes back through its
 * callback on the main thread. loadSession is the only call that changes shared state, writing the
 * user and landing config into the app's shared UserProvider. Two User types are used: the form
 * kit's for the session and payment method, and the app's model, aliased ProfileUser, for
 * notification preferences.
 */
package ca.qualalor.oncallhealthandroid.api

import android.content.Context
import ca.qualalor.oncallhealthandroid.models.ActionItem
import ca.qualalor.oncallhealthandroid.models.Document
import ca.qualalor.oncallhealthandroid.models.ExternalResource
import ca.qualalor.oncallhealthandroid.models.ClientRecord
import ca.qualalor.oncallhealthandroid.models.Contact
import ca.qualalor.oncallhealthandroid.models.UserNotificationPreferences
import com.qualalor.oncallformkit.models.User
import ca.qualalor.oncallhealthandroid.models.User as ProfileUser

class UserService(private val context: Context, private val userProvider: UserProvider) {
    /**
     * Defaults give the class a no-argument constructor, so Gson leaves missing fields null
     * instead of failing.
     */
    private data class Session(val user: User? = null, val landingConfig: LandingConfig? = null)

    /** Loads the signed-in user of the stored token into the [UserProvider]. */
    fun loadSession(callback: (Result<User>) -> Unit) {
        OnCallRequest.send<Session>(context, "GET", "users/me") { result ->
            callback(result.mapCatching { session ->
                userProvider.landingConfig = session.landingConfig
                // mapCatching turns a reply with no user into a failure. By that point
                // landingConfig has already been written, while loggedInUser keeps its old value.
                session.user!!.also { userProvider.loggedInUser = it }
            })
        }
    }

    /** What the user still has to do (forms to fill, documents to sign…). */
    fun getPendingActionItems(callback: (Result<List<ActionItem>>) -> Unit) {
        // Lists go through listType so that Gson builds ActionItem objects rather than maps.
        OnCallRequest.send(context, "GET", "users/me/action-items", null, listType<ActionItem>(), callback)
    }

    /** The organization's links to outside resources. */
    fun fetchExternalResources(organizationId: Int, callback: (Result<List<ExternalResource>>) -> Unit) {
        OnCallRequest.send(context, "GET", "organizations/$organizationId/resources", null, listType<ExternalResource>(), callback)
    }

    fun getDocuments(callback: (Result<List<Document>>) -> Unit) {
        // The whole list comes in one reply; these calls do no paging.
        OnCallRequest.send(context, "GET", "users/me/documents", null, listType<Document>(), callback)
    }

    fun markDocumentRead(documentId: Int, callback: (Result<Unit>) -> Unit) {
        // Passing Unit::class.java makes send skip parsing the reply body.
        OnCallRequest.send(context, "POST", "users/me/documents/$documentId/read", null, Unit::class.java, callback)
    }

    /** Stores [paymentMethodId] as the signed-in user's payment method; the server hands back the user. */
    fun updatePaymentMethod(paymentMethodId: String, callback: (Result<User>) -> Unit) {
        // The reified overload reads the reply as the form kit's User.
        OnCallRequest.send(context, "POST", "users/me/payment-method", mapOf("paymentMethodId" to paymentMethodId), callback)
    }

    /** The signed-in user's client record. */
    fun getClientRecord(callback: (Result<ClientRecord>) -> Unit) =
        OnCallRequest.send(context, "GET", "users/me/client-record", callback = callback)

    /** Asks for the data that [description] names to be restricted on the client record [clientRecordId]. */
    fun requestDataRestriction(clientRecordId: String, description: String, callback: (Result<Unit>) -> Unit) =
        OnCallRequest.send(
            context, "POST", "client-records/$clientRecordId/data-restrictions", mapOf("description" to description), callback
        )

    /** The contacts on the roster of the signed-in provider's clinic. */
    fun getContacts(callback: (Result<List<Contact>>) -> Unit) {
        OnCallRequest.send(context, "GET", "contacts", null, listType<Contact>(), callback)
    }

    private data class NotificationPreferencesReply(
        val user: ProfileUser? = null,
        val notificationPreferences: UserNotificationPreferences? = null
    )

    /** The signed-in user's profile and appointment-reminder preferences. */
    fun getNotificationPreferences(callback: (Result<Pair<ProfileUser, UserNotificationPreferences>>) -> Unit) {
        /**
         * If either part is missing the result is a failure, so the callback never sees a
         * half-filled pair.
         */
        OnCallRequest.send<NotificationPreferencesReply>(context, "GET", "users/me/notification-preferences") { result ->
            callback(result.mapCatching { it.user!! to it.notificationPreferences!! })
        }
    }

    /** Stores [preferences] on the server; the result is what it saved. */
    fun saveNotificationPreferences(
        preferences: UserNotificationPreferences,
        callback: (Result<UserNotificationPreferences>) -> Unit
    ) = OnCallRequest.send(context, "PUT", "users/me/notification-preferences", preferences, callback)
}

