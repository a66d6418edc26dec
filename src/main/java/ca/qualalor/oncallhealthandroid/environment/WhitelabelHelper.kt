/*
 * Holds per-organization settings for everyone who shares the instance. The organization name is
 * read once, at construction. The configuration and the id start empty and are replaced later.
 */
package ca.qualalor.oncallhealthandroid.environment

import android.content.Context
import ca.qualalor.oncallhealthandroid.R

/** The organization this app is built for and the configuration its server gives. */
class WhitelabelHelper(context: Context) {
    data class Configuration(
        val ssoEnabled: Boolean = false,
        val supportUrl: String? = null,
        val showMobileAppTutorial: Boolean? = null,
        /** The resources tab's title by language code. */
        val customContentTab: Map<String, String>? = null
    )

    /** The system property `app.organization`, else the `organization` setting. */
    val organization: String = System.getProperty("app.organization") ?: context.getString(R.string.organization)
    /**
     * Every default is off or null, so these features stay off until a configuration is assigned
     * here.
     */
    var configuration = Configuration()
    var organizationId: Int? = null
}
