// Part of the stand-in for the app's API server (see ApiServer.kt).
package apiserver

import com.google.gson.JsonObject

/** The user's payment method and the forms waiting for the user. */
fun ApiServer.onboardingRoutes() {
    route("POST", "users/me/payment-method") { call ->
        val paymentMethodId = call.body.get("paymentMethodId")?.asString
        if (paymentMethodId.isNullOrBlank()) return@route error(400, "A payment method is required")
        data.getAsJsonObject("paymentMethods").addProperty(call.user.get("id").asString, paymentMethodId)
        call.user.addProperty("hasPaymentInfo", true)
        call.user.getAsJsonObject("permissions")?.remove("requiresPaymentInfo")
        ok(call.user)
    }
    route("GET", "users/me/forms") { call ->
        val forms = perUser("forms", call)
        val appointmentId = call.query("appointmentId")
        ok(JsonObject().apply {
            add("results", array(forms.filter { appointmentId == null || it.asJsonObject.get("appointmentId").asString == appointmentId }))
        })
    }
}
