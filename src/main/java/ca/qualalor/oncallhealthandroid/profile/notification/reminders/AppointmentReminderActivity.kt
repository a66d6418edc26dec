/*
 * Reads the IS_ONBOARDING extra once and passes it to AppointmentRemindersScreen. Going back
 * finishes without setting a result. exitOnSuccess sets RESULT_OK before finishing.
 */
package ca.qualalor.oncallhealthandroid.profile.notification.reminders

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import ca.qualalor.oncallhealthandroid.compose.ui.theme.PreviewTheme

/**
 * Hosts the appointment reminders screen. Leaving it gives RESULT_CANCELED; in onboarding
 * ([IS_ONBOARDING]) a successful save leaves with RESULT_OK.
 */
class AppointmentReminderActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isOnboarding = intent.getBooleanExtra(IS_ONBOARDING, false)
        setContent {
            PreviewTheme {
                AppointmentRemindersScreen(
                    onBackClick = ::finish,
                    exitOnSuccess = {
                        setResult(RESULT_OK)
                        finish()
                    },
                    cameFromOnboarding = isOnboarding
                )
            }
        }
    }

    companion object {
        /**
         * Callers put a Boolean under this key. When it is absent, the screen runs outside
         * onboarding.
         */
        const val IS_ONBOARDING = "IS_ONBOARDING"
    }
}
