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

    /** Stores [paymentMethodId] as the signed-in user's payment method; the server hands back the user. */
    fun updatePaymentMethod(paymentMethodId: String, callback: (Result<User>) -> Unit) {
        OnCallRequest.send(context, "POST", "users/me/payment-method", mapOf("paymentMethodId" to paymentMethodId), callback)
    }
}
