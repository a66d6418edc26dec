package sso

/**
 * Stand-in for the organization's identity provider (a sign-in service, not rebuilt here): it
 * vouches for the account named and hands back its assertion, which the API server exchanges for
 * a session.
 */
object IdentityProvider {
    fun signIn(account: String, callback: (Result<String>) -> Unit) {
        callback(if (account.isEmpty()) Result.failure(IllegalArgumentException("no account")) else Result.success(account))
    }
}
