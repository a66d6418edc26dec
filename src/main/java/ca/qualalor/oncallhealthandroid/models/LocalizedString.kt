package ca.qualalor.oncallhealthandroid.models

import android.content.Context

/** The text for the device's language from [translations] (by language code), else the English one. */
fun Context.getLocalizedString(translations: Map<String, String>): String? =
    translations[resources.configuration.locales[0].language] ?: translations["en"]
