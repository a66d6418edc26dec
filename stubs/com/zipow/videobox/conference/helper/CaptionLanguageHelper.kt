package com.zipow.videobox.conference.helper

import android.text.TextUtils
import java.util.Locale

/**
 * Stand-in for the meeting engine's caption languages (native, not here): the languages the host's
 * part offers, by the engine's number, and the one chosen for captions.
 */
object CaptionLanguageHelper {
    /** Engine number to language tag, e.g. 0 to "en". */
    val languages = LinkedHashMap<Int, String>()
    private var selectedLanguage = -1

    /** The language chosen for captions, -1 while none is. */
    @JvmStatic
    fun getSelectedLanguage(): Int = selectedLanguage

    @JvmStatic
    fun setSelectedLanguage(language: Int) {
        selectedLanguage = language
    }

    /** 0 for a left-to-right language (or an unknown one), 1 for right-to-left. */
    @JvmStatic
    fun getTextDirection(language: Long): Int {
        val tag = languages[language.toInt()] ?: return 0
        return TextUtils.getLayoutDirectionFromLocale(Locale.forLanguageTag(tag))
    }
}
