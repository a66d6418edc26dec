package ca.qualalor.oncallhealthandroid.api

import android.content.Context
import ca.qualalor.oncallhealthandroid.models.ClientRecord
import com.qualalor.oncallformkit.models.User

class UserService(private val context: Context, private val userProvider: UserProvider) {
    private data class Session(val user: User? = null, val landingConfig: LandingConfig? = null)

    /** Loads the signed-in user of the stored token into the [UserProvider]. */
    fun loadSession(callback: (Result<User>) -> Unit) {
        OnCallRequest.send<Session>(context, "GET", "users/me") { result ->
            callback(result.mapCatching { session ->
                userProvider.landingConfig = session.landingConfig
                session.user!!.also { userProvider.loggedInUser = it }
            })
        }
    }

    /** The signed-in user's client record. */
    fun getClientRecord(callback: (Result<ClientRecord>) -> Unit) =
        OnCallRequest.send(context, "GET", "users/me/client-record", callback = callback)

    /** Asks for the data that [description] names to be restricted on the client record [clientRecordId]. */
    fun requestDataRestriction(clientRecordId: String, description: String, callback: (Result<Unit>) -> Unit) =
        OnCallRequest.send(
            context, "POST", "client-records/$clientRecordId/data-restrictions", mapOf("description" to description), callback
        )
}
