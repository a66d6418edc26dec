/*
 * Fetches the organization named by WhitelabelHelper and writes its id and configuration back into
 * that shared helper.
 */
package ca.qualalor.oncallhealthandroid.api

import android.content.Context
import ca.qualalor.oncallhealthandroid.environment.WhitelabelHelper

class OrganizationService(private val context: Context, private val whitelabelHelper: WhitelabelHelper) {
    private data class Organization(val id: Int? = null, val configuration: WhitelabelHelper.Configuration? = null)

    /**
     * Loads the app's organization and its configuration into the [WhitelabelHelper]; on failure
     * the defaults stay. [callback] runs either way.
     */
    fun getConfigurations(callback: () -> Unit) {
        OnCallRequest.send<Organization>(context, "GET", "organizations/${whitelabelHelper.organization}") { result ->
            result.onSuccess { organization ->
                whitelabelHelper.organizationId = organization.id
                // A reply without a configuration keeps the current one, while organizationId is
                // replaced even when the reply has none.
                organization.configuration?.let { whitelabelHelper.configuration = it }
            }
            callback()
        }
    }
}
