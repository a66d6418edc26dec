package ca.qualalor.oncallhealthandroid.api

import android.content.Context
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
}
