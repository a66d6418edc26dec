/*
 * Handles sign-in by password, two-factor code or single sign-on; every route ends in
 * startSession, which stores the session token and loads the user through UserService. The
 * two-factor token from a sign-in reply is kept in this single instance, so validateTwoFactorCode
 * must follow the login call that asked for it.
 */
package ca.qualalor.oncallhealthandroid.api

import android.content.Context
import com.qualalor.oncallformkit.models.User

class LoginService(private val context: Context, private val userService: UserService) {
    /** The server's answer to a sign-in: a session token, or the two-factor step that must come first. */
    data class LoginResponse(
        val token: String? = null,
        val twoFactorRequired: Boolean = false,
        val twoFactorToken: String? = null,
        val lastTwoDigits: String? = null
    )

    /**
     * Set on every login reply that has no session token, so a failed or later sign-in replaces or
     * clears it.
     */
    private var twoFactorToken: String? = null

    /** Signs in; with a session token the user is loaded before [callback] runs. */
    fun login(username: String, password: String, callback: (Result<LoginResponse>) -> Unit) {
        OnCallRequest.send<LoginResponse>(context, "POST", "auth/login", mapOf("username" to username, "password" to password)) { result ->
            val response = result.getOrNull()
            if (response?.token != null) {
                // The caller gets the login reply only after the user has loaded; if loading the
                // user fails, that failure reaches the callback instead.
                startSession(response.token) { session -> callback(session.map { response }) }
            } else {
                twoFactorToken = response?.twoFactorToken
                callback(result)
            }
        }
    }

    /** Checks the code texted for the last sign-in; a right one starts the session. */
    fun validateTwoFactorCode(code: String, callback: (Result<User>) -> Unit) {
        val body = mapOf("twoFactorToken" to twoFactorToken, "code" to code)
        OnCallRequest.send<LoginResponse>(context, "POST", "auth/two-factor", body) { result ->
            result.onSuccess { startSession(it.token!!, callback) }.onFailure { callback(Result.failure(it)) }
        }
    }

    /** Exchanges the identity provider's assertion for a session. */
    fun ssoLogin(assertion: String, callback: (Result<User>) -> Unit) {
        OnCallRequest.send<LoginResponse>(context, "POST", "auth/sso", mapOf("assertion" to assertion)) { result ->
            result.onSuccess { startSession(it.token!!, callback) }.onFailure { callback(Result.failure(it)) }
        }
    }

    private fun startSession(token: String, callback: (Result<User>) -> Unit) {
        // The token is stored first because the loadSession request reads it for its Authorization
        // header.
        OnCallRequest.setToken(context, token)
        userService.loadSession(callback)
    }
}
