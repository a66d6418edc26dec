/*
 * Wraps the two server calls that begin a session and hides the activity's loading toast when each
 * one answers. login reports through Callback whether a session began, a second factor is needed
 * or the call failed. startNewSession checks the stored token's session; if it fails, it forgets
 * both the token and the cached user before continuing.
 */
package ca.qualalor.oncallhealthandroid.helpers

import android.app.Activity
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.api.GmpStatementsService
import ca.qualalor.oncallhealthandroid.api.LoginService
import ca.qualalor.oncallhealthandroid.api.MessageService
import ca.qualalor.oncallhealthandroid.api.OnCallRequest
import ca.qualalor.oncallhealthandroid.api.OrganizationService
import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.api.UserService
import ca.qualalor.oncallhealthandroid.components.LoadingToast
import ca.qualalor.oncallhealthandroid.environment.WhitelabelHelper
import ca.qualalor.oncallhealthandroid.monitoring.Monitor

/**
 * Starts sessions for [activity]: a sign-in with credentials, or the stored token's session.
 * With [hideLoadingWhenDone] the activity's loading toast is hidden once the server answered.
 */
class LoginHelper(
    private val activity: Activity,
    private val loginService: LoginService,
    messageService: MessageService,
    private val userService: UserService,
    organizationService: OrganizationService,
    private val userProvider: UserProvider,
    monitor: Monitor,
    whitelabelHelper: WhitelabelHelper,
    gmpStatementsService: GmpStatementsService,
    private val hideLoadingWhenDone: Boolean = true
) {
    /** What a sign-in with credentials leads to. */
    interface Callback {
        fun onSessionStarted()
        fun onTwoFactorRequired(username: String, password: String, lastTwoDigits: String?)
        fun onFailure(error: Throwable)
    }

    fun login(username: String, password: String, callback: Callback) {
        // The toast is hidden before the callback runs, so a callback that moves to another screen
        // does not leave it showing. On two-factor, the credentials are passed on with the last
        // two digits the server gave.
        loginService.login(username, password) { result ->
            done()
            result.onSuccess {
                if (it.twoFactorRequired) callback.onTwoFactorRequired(username, password, it.lastTwoDigits)
                else callback.onSessionStarted()
            }.onFailure(callback::onFailure)
        }
    }

    /**
     * Loads the stored token's user; a token the server no longer takes is dropped, so the
     * sign-in screen comes next. [onComplete] runs either way.
     */
    fun startNewSession(onComplete: () -> Unit) {
        // Without a token, no request is made, the toast is left as it is, and onComplete runs at
        // once.
        if (!OnCallRequest.hasToken(activity)) return onComplete()
        userService.loadSession { result ->
            done()
            // Clearing both the token and the cached user makes later checks find no session.
            result.onFailure {
                OnCallRequest.setToken(activity, null)
                userProvider.loggedInUser = null
            }
            onComplete()
        }
    }

    private fun done() {
        // The safe call skips screens that have no loading_toast view.
        if (hideLoadingWhenDone) activity.findViewById<LoadingToast>(R.id.loading_toast)?.hide()
    }
}
