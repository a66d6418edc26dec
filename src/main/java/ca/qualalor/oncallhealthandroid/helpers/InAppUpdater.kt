/*
 * Checks the store for an update and starts the store's update screen on the given activity. The
 * answer comes back through that activity's onActivityResult with the request codes below. Both
 * checks are asynchronous and act only once the store answers.
 */
package ca.qualalor.oncallhealthandroid.helpers

import android.app.Activity
import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Offers the store's update at most once a day: an urgent one (priority 4 and up) as the
 * immediate update screen (request 32, which must be taken), any other as a flexible one
 * (request 17). Without a store nothing is found.
 */
class InAppUpdater(private val context: Context) {
    private val appUpdateManager = AppUpdateManagerFactory.create(context)
    private val preferences = context.getSharedPreferences("in_app_updates", Context.MODE_PRIVATE)

    fun start(activity: Activity) {
        // start only reads this timestamp; updateLastUpdateCheck writes it, so the daily limit
        // holds only after that call. With nothing stored the value is 0, so the first check
        // always runs.
        if (System.currentTimeMillis() - preferences.getLong(LAST_CHECK, 0) < DAY) return
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) return@addOnSuccessListener
            // An urgent update that the store does not allow as immediate falls to the flexible
            // branch, if flexible is allowed.
            if (info.updatePriority() >= 4 && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                appUpdateManager.startUpdateFlowForResult(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), 32)
            } else if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                appUpdateManager.startUpdateFlowForResult(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE), 17)
            }
        }
    }

    /** Resumes an immediate update that was left before it finished. */
    fun checkForPendingUpdate(activity: Activity) {
        // This check has no daily limit, so an interrupted immediate update is resumed on every
        // call.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager.startUpdateFlowForResult(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), 32)
            }
        }
    }

    fun updateLastUpdateCheck() {
        preferences.edit().putLong(LAST_CHECK, System.currentTimeMillis()).apply()
    }

    private companion object {
        const val LAST_CHECK = "last_update_check"
        /**
         * 86,400,000 ms.
         */
        const val DAY = 24 * 60 * 60 * 1000L
    }
}
