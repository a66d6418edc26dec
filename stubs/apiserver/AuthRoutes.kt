// Part of the stand-in for the app's API server (see ApiServer.kt).
package apiserver

import com.google.gson.JsonObject
import java.security.SecureRandom

private val random = SecureRandom()

/** Organizations, password and SSO sign-in, two-factor codes, sign-out. */
fun ApiServer.authRoutes() {
    route("GET", "organizations/{}", authenticated = false) { call ->
        data.getAsJsonArray("organizations").map { it.asJsonObject }
            .firstOrNull { it.get("slug").asString == call.params[0] }
            ?.let { ok(it) } ?: error(404, "Unknown organization")
    }
    route("POST", "auth/login", authenticated = false) { call ->
        val account = account(call.body.get("username")?.asString ?: "")
        when {
            account == null || !account.has("password") ||
                account.get("password").asString != call.body.get("password")?.asString ->
                error(401, "The email or password is incorrect")
            account.has("twoFactorPhone") -> {
                val code = "%06d".format(random.nextInt(1_000_000))
                val twoFactorToken = java.util.UUID.randomUUID().toString()
                pendingTwoFactor[twoFactorToken] = account to code
                textedCodes[account.get("username").asString] = code
                println("api server: two-factor code for ${account.get("username").asString}: $code")
                ok(JsonObject().apply {
                    addProperty("twoFactorRequired", true)
                    addProperty("twoFactorToken", twoFactorToken)
                    addProperty("lastTwoDigits", account.get("twoFactorPhone").asString.takeLast(2))
                })
            }
            else -> ok(JsonObject().apply { addProperty("token", newSession(account)) })
        }
    }
    route("POST", "auth/two-factor", authenticated = false) { call ->
        val pending = pendingTwoFactor[call.body.get("twoFactorToken")?.asString ?: ""]
        if (pending == null || pending.second != call.body.get("code")?.asString) {
            error(400, "Invalid code")
        } else {
            pendingTwoFactor.values.remove(pending)
            ok(JsonObject().apply { addProperty("token", newSession(pending.first)) })
        }
    }
    route("POST", "auth/sso", authenticated = false) { call ->
        val account = account(call.body.get("assertion")?.asString ?: "")
        val organization = data.getAsJsonArray("organizations").map { it.asJsonObject }
            .firstOrNull { it.get("id") == account?.get("organizationId") }
        if (account == null || organization?.getAsJsonObject("configuration")?.get("ssoEnabled")?.asBoolean != true) {
            error(401, "No single sign-on for this account")
        } else {
            ok(JsonObject().apply { addProperty("token", newSession(account)) })
        }
    }
    route("POST", "auth/logout") { call ->
        sessions.remove(call.token)
        ok()
    }
}
