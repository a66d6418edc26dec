package ca.qualalor.oncallhealthandroid.models

/** The numbers that get appointment reminders, and whether by text message, voice call or both. */
data class UserNotificationPreferences(
    val phoneNumbers: List<String> = emptyList(),
    val useSms: Boolean = false,
    val useVoice: Boolean = false
)
