/*
 * Shared in-memory session state. UserService.loadSession fills both fields and
 * OnCallRequest.logout sets both to null; nothing here is persisted.
 */
package ca.qualalor.oncallhealthandroid.api

import com.qualalor.oncallformkit.models.User

/** What the app shows first after sign-in; either flag may be missing. */
data class LandingConfig(
    val shouldShowNotificationPreferences: Boolean? = null,
    val hasConfirmedNotificationPreferences: Boolean? = null
)

/** The session's user, set when a session starts and cleared on logout. */
class UserProvider {
    var loggedInUser: User? = null
    var landingConfig: LandingConfig? = null
}
