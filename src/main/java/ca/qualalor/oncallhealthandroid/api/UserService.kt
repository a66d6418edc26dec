package ca.qualalor.oncallhealthandroid.api

import android.content.Context
import ca.qualalor.oncallhealthandroid.models.Contact
import com.google.gson.reflect.TypeToken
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

    /** The contacts on the roster of the signed-in provider's clinic. */
    fun getContacts(callback: (Result<List<Contact>>) -> Unit) {
        OnCallRequest.send(context, "GET", "contacts", null, object : TypeToken<List<Contact>>() {}.type, callback)
    }
}
