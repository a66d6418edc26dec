/*
 * Hosts the signed-in shell of the app. Once organization configurations arrive, it resolves any
 * deeplink, and checkLoginStatus then walks the user through login, payment, notification
 * preferences, the tutorial and required forms before renderTabs builds the bottom navigation.
 * Each onboarding screen is started for a result, and its callback clears a gate such as
 * showPayment or showForms and calls checkLoginStatus again, so the chain re-enters until no step
 * is left. Tab fragments are stored in tabComponents, keyed by menu item id, and the item listener
 * and renderBadges look them up there. Badge state flows from MainViewModel's uiState, which is
 * fed by the broadcast receivers and by the fragment delegate callbacks.
 */
package ca.qualalor.oncallhealthandroid

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ca.qualalor.oncallhealthandroid.accountrecovery.resetpassword.ResetPasswordActivity
import ca.qualalor.oncallhealthandroid.api.AppointmentService
import ca.qualalor.oncallhealthandroid.api.FormService
import ca.qualalor.oncallhealthandroid.api.GmpStatementsService
import ca.qualalor.oncallhealthandroid.api.LoginService
import ca.qualalor.oncallhealthandroid.api.MessageService
import ca.qualalor.oncallhealthandroid.api.OnCallRequest
import ca.qualalor.oncallhealthandroid.api.OrganizationService
import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.api.UserService
import ca.qualalor.oncallhealthandroid.api.pushnotifications.NotificationService
import ca.qualalor.oncallhealthandroid.api.websocket.WebSocketService
import ca.qualalor.oncallhealthandroid.appointments.pager.AppointmentsPagerFragment
import ca.qualalor.oncallhealthandroid.appointments.pager.AppointmentsPagerFragmentDelegate
import ca.qualalor.oncallhealthandroid.attachments.forms.FormOnboardingActivity
import ca.qualalor.oncallhealthandroid.components.LoadableActivity
import ca.qualalor.oncallhealthandroid.components.LoadingToast
import ca.qualalor.oncallhealthandroid.compose.tutorial.ComposeTutorialActivity
import ca.qualalor.oncallhealthandroid.environment.WhitelabelHelper
import ca.qualalor.oncallhealthandroid.helpers.BadgeType
import ca.qualalor.oncallhealthandroid.helpers.Deeplink
import ca.qualalor.oncallhealthandroid.helpers.DeeplinkHelper
import ca.qualalor.oncallhealthandroid.helpers.InAppUpdater
import ca.qualalor.oncallhealthandroid.helpers.LoginHelper
import ca.qualalor.oncallhealthandroid.helpers.isFlagEnabled
import ca.qualalor.oncallhealthandroid.helpers.isTablet
import ca.qualalor.oncallhealthandroid.helpers.openConfirmWebView
import ca.qualalor.oncallhealthandroid.helpers.setFlag
import ca.qualalor.oncallhealthandroid.helpers.mixpanel.MixpanelEvent
import ca.qualalor.oncallhealthandroid.helpers.mixpanel.MixpanelTracking
import ca.qualalor.oncallhealthandroid.home.HomeTabFragment
import ca.qualalor.oncallhealthandroid.home.HomeTabFragmentDelegate
import ca.qualalor.oncallhealthandroid.login.LoginActivity
import ca.qualalor.oncallhealthandroid.messaging.ActivityMessageDelegate
import ca.qualalor.oncallhealthandroid.messaging.MessageSharedPreferences
import ca.qualalor.oncallhealthandroid.messaging.MessageSplitView
import ca.qualalor.oncallhealthandroid.messaging.MessagesTabFragment
import ca.qualalor.oncallhealthandroid.models.getLocalizedString
import ca.qualalor.oncallhealthandroid.monitoring.Monitor
import ca.qualalor.oncallhealthandroid.more.MoreTabFragment
import ca.qualalor.oncallhealthandroid.more.MoreTabFragmentDelegate
import ca.qualalor.oncallhealthandroid.more.resources.ResourcesTabFragment
import ca.qualalor.oncallhealthandroid.myhealth.MyHealthTabFragment
import ca.qualalor.oncallhealthandroid.myhealth.MyHealthTabFragmentDelegate
import ca.qualalor.oncallhealthandroid.profile.notification.reminders.AppointmentReminderActivity
import ca.qualalor.oncallhealthandroid.profile.payment.PaymentActivity
import ca.qualalor.oncallhealthandroid.roster.RosterSplitView
import ca.qualalor.oncallhealthandroid.roster.RosterTabFragment
import ca.qualalor.oncallhealthandroid.ui.login.AlternativeLoginActivity
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.messaging.FirebaseMessaging
import com.qualalor.oncallformkit.models.User
import com.qualalor.oncallformkit.models.canSeeFormInOnboarding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements the fragment delegate interfaces, so the tabs report unread state and request
 * navigation back through this activity rather than touching each other.
 */
class MainActivity : AppCompatActivity(), LoadableActivity, BroadcastReceiverDelegate,
    ActivityMessageDelegate, HomeTabFragmentDelegate, AppointmentsPagerFragmentDelegate,
    MyHealthTabFragmentDelegate, MoreTabFragmentDelegate {

    // Injected Properties

    private val viewModel: MainViewModel by viewModel()
    private val inAppUpdater: InAppUpdater by inject()
    /**
     * Internal rather than private, so other code in the module can reach it. The getters below
     * read loggedInUser and landingConfig from this provider on every access, so they always
     * reflect the current session.
     */
    internal val userProvider: UserProvider by inject()
    private val loginService: LoginService by inject()
    private val userService: UserService by inject()
    private val organizationService: OrganizationService by inject()
    private val messageService: MessageService by inject()
    private val notificationService: NotificationService by inject()
    private val formService: FormService by inject()
    private val appointmentService: AppointmentService by inject()
    private val gmpStatementsService: GmpStatementsService by inject()
    private val monitor: Monitor by inject()
    private val whitelabelHelper: WhitelabelHelper by inject()

    // Private Properties

    private val mainBackStack = "main"

    /**
     * Assigned in onCreate; every later use goes through a null-safe call.
     */
    private var navigation: BottomNavigationView? = null
    /**
     * Maps bottom-nav menu item ids to their fragments. setUpBottomNavigationBar and
     * setUpResourcesTab fill it. SparseArray.get returns null for an id that was never appended,
     * for example the roster id for a patient.
     */
    private val tabComponents = SparseArray<Fragment>()
    /**
     * Carries the logged-in user as a parcelable under User's simple class name. It is handed as
     * arguments to the messages and roster fragments, so renderTabs fills it before building the
     * tabs.
     */
    private val bundle = Bundle()
    private var messageSharedPreferences: MessageSharedPreferences? = null
    /**
     * Taken from the login screen's result and passed to AppointmentsPagerFragment.newInstance. It
     * stays null when the extra is absent or equals -1.
     */
    private var cancelAppointmentId: Int? = null

    /**
     * Onboarding gates: true means the step may still be shown. showPayment is cleared when
     * PaymentActivity returns (request 3). showForms is cleared when FormOnboardingActivity
     * returns (request 28) or when there is nothing to show. A successful login resets both to
     * true.
     */
    private var showPayment = true
    private var showForms = true
    /**
     * Set once AppointmentReminderActivity returns OK, so renderTabs skips that step even while
     * landingConfig still reports the preferences as unconfirmed.
     */
    private var hasConfirmedNotificationPreferencesLocally = false

    // Loadable

    override lateinit var loadingToast: LoadingToast

    // Broadcast Receivers

    private val fcmTokenReceiver = object : BroadcastReceiver() {
        // Registered in renderTabs for "didUpdateFcmToken" and unregistered in onDestroy. Each
        // broadcast re-sends the current Firebase token for the logged-in profile.
        override fun onReceive(context: Context, intent: Intent) {
            updatePushNotificationToken()
        }
    }

    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only MESSAGE_POSTED counts. A message from the logged-in user does not mark anything
            // unread. A missing userId extra reads as 0, so it counts as unread unless the user's
            // id is 0. With no user, every posted message counts.
            val type = intent.getStringExtra("type")
            if (type == "MESSAGE_POSTED") {
                val user = userProvider.loggedInUser
                if (user == null || intent.getIntExtra("userId", 0) != user.id) {
                    viewModel.setHasUnreadMessages(true)
                }
            }
        }
    }

    // Current State

    private val isPatient: Boolean
        get() {
            val user = userProvider.loggedInUser
            // False while no user is logged in, so the provider layout and tab ids are used before
            // login.
            return (user != null) && (user.isPatient)
        }

    /**
     * Called by the messaging delegate to clear the unread flag that messageReceiver sets.
     */
    override fun setHasNoUnreadMessages() {
        viewModel.setHasUnreadMessages(false)
    }

    // Flows

    private val showNotificationPreferences: Boolean
        get() {
            val shouldShowNotificationPrefs =
                userProvider.landingConfig?.shouldShowNotificationPreferences ?: false
            // True only when the config asks to show the preferences and explicitly reports them
            // unconfirmed. A null config, or a null confirmation flag, gives false because null ==
            // false is false.
            return shouldShowNotificationPrefs && (userProvider.landingConfig?.hasConfirmedNotificationPreferences == false)
        }

    private val showTutorial: Boolean
        get() {
            // All three conditions must hold. tutorialResultHandler clears the stored
            // show_tutorial flag after an OK result, so the tutorial is not offered again.
            return applicationContext.isFlagEnabled(R.string.show_tutorial) &&
                    whitelabelHelper.configuration.showMobileAppTutorial == true &&
                    userProvider.loggedInUser?.isPatient == true
        }

    private val ssoEnabled: Boolean
        get() {
            // Decides which login screen startActivityFromDeeplink opens.
            return whitelabelHelper.configuration.ssoEnabled
        }

    // Initializers

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        navigation = findViewById(R.id.navigation)
        loadingToast = findViewById(R.id.loading_toast)

        // Deeplink resolution and login routing run only inside the getConfigurations callback, so
        // nothing is routed until that call answers.
        organizationService.getConfigurations {
            checkIntentForDeeplink(intent)

            // These credentials reach the login screen only when both are non-empty. renderTabs
            // later strips all extras from the intent.
            val username = intent?.getStringExtra("username")
            val password = intent?.getStringExtra("password")

            checkLoginStatus(username, password)
        }

        lifecycleScope.launch {
            // Every uiState emission re-renders the badges. The collection runs in lifecycleScope
            // and stops when the activity is destroyed.
            viewModel.uiState.collectLatest {
                renderBadges(it)
            }
        }
    }

    // Lifecycle Methods

    override fun onDestroy() {
        // Flushes queued analytics events before teardown. fcmTokenReceiver is registered in
        // renderTabs, so it is unregistered here rather than in onPause.
        MixpanelTracking.flush()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmTokenReceiver)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Message broadcasts and the socket are stopped while the activity is in the background.
        // onResume re-registers the receiver and reconnects.
        localBroadcastManager.unregisterReceiver(messageReceiver)
        WebSocketService(applicationContext, whitelabelHelper).close()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so an update that finished downloading in the background can be
        // acted on when the user returns.
        inAppUpdater.checkForPendingUpdate(this)
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(messageReceiver, IntentFilter("didReceiveMessage"))
        WebSocketService(applicationContext, whitelabelHelper).connect()
        // Refreshes the action items behind the badge flags each time the activity comes to the
        // front.
        viewModel.checkForPendingActionItems()
    }

    // Render

    internal fun renderBadges(mainUiState: MainUiState) {
        // The documents flag always drives the health tab badge.
        val hasUnreadDocumentsBadge: BadgeType = if (mainUiState.hasUnreadDocuments) BadgeType.BasicBadge() else BadgeType.NoBadge()
        renderUnread(hasUnreadDocumentsBadge, R.id.navigation_health)

        // Patients have a More tab and providers do not, so the same flag badges the messages tab
        // for providers. For example, a provider with showMoreBadge true gets a dot on
        // navigation_messages.
        val moreTabId = if (isPatient) R.id.navigation_more else R.id.navigation_messages
        val moreTabBadge: BadgeType = if (mainUiState.showMoreBadge) BadgeType.BasicBadge() else BadgeType.NoBadge()
        renderUnread(moreTabBadge, moreTabId)

        // Only the fragment of the currently selected tab is asked to refresh its own inner
        // badges. The messages, roster and resources tabs have no case here.
        when (navigation?.selectedItemId) {
            R.id.navigation_home -> (tabComponents[R.id.navigation_home] as? HomeTabFragment)?.updateBadges()
            R.id.navigation_appointments -> (tabComponents[R.id.navigation_appointments] as? AppointmentsPagerFragment)?.updateBadges()
            R.id.navigation_health -> (tabComponents[R.id.navigation_health] as? MyHealthTabFragment)?.updateFormsBadge()
            R.id.navigation_more -> (tabComponents[R.id.navigation_more] as? MoreTabFragment)?.updateBadges()
        }
    }

    private fun renderUnread(badgeType: BadgeType, resourceId: Int) {
        // getOrCreateBadge creates the badge even when it is about to be hidden, so every call
        // leaves a badge object on the item.
        val badge = navigation?.getOrCreateBadge(resourceId)
        badge?.setBackgroundColor(ContextCompat.getColor(this, R.color.alert))

        when (badgeType) {
            is BadgeType.BasicBadge -> {
                // A single-space text keeps the badge visible without showing a count.
                badge?.text = " "
                badge?.isVisible = true
            }
            is BadgeType.NumericBadge -> {
                badge?.number = badgeType.badgeNumber
                badge?.isVisible = true
            }
            is BadgeType.NoBadge -> {
                // Clearing the number as well as hiding the badge means a later BasicBadge does
                // not show a stale count.
                badge?.clearNumber()
                badge?.isVisible = false
            }
        }
    }

    // Lifecycle

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Routes results from screens started with startActivityForResult by request code. Codes
        // not listed here go to the superclass.
        when (requestCode) {
            // Request 2 is the login screen started by startActivityFromDeeplink. Any result other
            // than OK finishes this activity, so leaving login closes the shell.
            2 -> {
                if (resultCode == RESULT_OK) { // start asking the user payment, notifications, etc
                    // A new session starts the payment and forms gates over, even if a previous
                    // session had already passed them.
                    showPayment = true // reset
                    showForms = true // reset
                    if (data?.hasExtra("CANCEL_APPOINTMENT_ID") == true) {
                        val appointmentId = data?.getIntExtra("CANCEL_APPOINTMENT_ID", -1)
                        // An id of -1 becomes null, and any other value, for example 42, is kept
                        // for the appointments tab.
                        cancelAppointmentId = appointmentId?.takeIf { it != -1 }
                    }
                    checkLoginStatus()
                } else {
                    finish()
                }
            }
            // The result code is ignored. Whether payment was entered or not, the payment step is
            // not offered again in this session.
            3 -> { // user returned from PaymentActivity, continue with login
                showPayment = false
                checkLoginStatus()
            }
            28 -> { // user returned from FormOnboardingActivity
                showForms = false
                checkLoginStatus()
            }
            31 -> {
                // Deeplinks are cleared before re-checking. If a reset-password link were still
                // pending, startActivityFromDeeplink would launch ResetPasswordActivity again.
                DeeplinkHelper.clearAllDeeplink()
                checkLoginStatus()
            }
            // An OK result records the update check time. Any other result finishes the activity.
            32 -> if (resultCode == RESULT_OK) {
                inAppUpdater.updateLastUpdateCheck()
            } else {
                finish()
            }
            35 -> {
                // Request 35 is ResetPasswordActivity. Its pending link is cleared, for the same
                // reason as request 31, before login is re-checked.
                DeeplinkHelper.clearAllDeeplink()
                checkLoginStatus()
            }
            17 -> inAppUpdater.updateLastUpdateCheck()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun checkIntentForDeeplink(intent: Intent?) {
        // A null intent is skipped. Otherwise the link is handed to DeeplinkHelper with the
        // whitelabel settings, and later steps read DeeplinkHelper.pendingDeeplink.
        intent?.let {
            DeeplinkHelper.resolveLink(it, whitelabelHelper)
        }
    }

    /**
     * Central re-entry point of the flow. It tries a deeplink or login screen first, then renders
     * tabs if a user is already loaded. Otherwise it starts a session and calls itself again when
     * the session callback fires.
     */
    private fun checkLoginStatus(username: String? = null, password: String? = null) {
        if (startActivityFromDeeplink(username, password)) return
        userProvider.loggedInUser?.let {
            renderTabs(it)
            return
        }
        // Posted to the toast view, so show() and the session start run on the main thread after
        // pending view work.
        loadingToast.post {
            loadingToast.show()
            val loginHelper = LoginHelper(
                this@MainActivity,
                loginService,
                messageService,
                userService,
                organizationService,
                userProvider,
                monitor,
                whitelabelHelper,
                gmpStatementsService,
                false
            )
            // The callback re-enters checkLoginStatus without credentials. If the session produced
            // a logged-in user, that pass reaches renderTabs.
            loginHelper.startNewSession { checkLoginStatus() }
        }
    }

    /**
     * Returns true when it has sent the user to another screen and the caller must stop. A
     * reset-password link with a token wins first. With a stored token, only a confirm-appointment
     * link diverts, to a web view. Without a token, or for a secure-login link even with a token,
     * the login screen opens under request 2.
     */
    private fun startActivityFromDeeplink(username: String?, password: String?): Boolean {
        val pendingDeeplink = DeeplinkHelper.pendingDeeplink
        if (pendingDeeplink is Deeplink.ResetPassword && pendingDeeplink.token.isNotEmpty()) {
            val intent = Intent(this@MainActivity, ResetPasswordActivity::class.java)
            intent.putExtra("token", pendingDeeplink.token)
            startActivityForResult(intent, 35)
            return true
        } else if (OnCallRequest.hasToken(this@MainActivity) && pendingDeeplink !is Deeplink.SecureLoginLink) {
            if (pendingDeeplink is Deeplink.ConfirmAppointment) {
                openConfirmWebView(this, pendingDeeplink.confirmUri, loginService, whitelabelHelper)
                return true
            }
            return false
        } else {
            // The ssoEnabled configuration flag selects AlternativeLoginActivity instead of
            // LoginActivity.
            val activityClass = if (ssoEnabled) AlternativeLoginActivity::class.java else LoginActivity::class.java
            val intent = Intent(this@MainActivity, activityClass)
            if (username.isNullOrEmpty() || password.isNullOrEmpty()) {
                // do nothing
            } else {
                intent.putExtra("username", username)
                intent.putExtra("password", password)
            }
            startActivityForResult(intent, 2)
            return true
        }
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts, as
     * the Activity Result API requires. OK records the confirmation locally and resumes
     * renderTabs. Cancel finishes the activity, and other result codes leave the screen as it is.
     */
    private val appointmentReminderResultHandler = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val user = userProvider.loggedInUser ?: return@registerForActivityResult
            hasConfirmedNotificationPreferencesLocally = true
            renderTabs(user)
        } else if (result.resultCode == Activity.RESULT_CANCELED) {
            finish()
        }
    }

    /**
     * Handles the tutorial result the same way as the reminder screen. OK clears the persisted
     * show_tutorial flag before resuming, so showTutorial becomes false.
     */
    private val tutorialResultHandler = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val user = userProvider.loggedInUser ?: return@registerForActivityResult
            applicationContext.setFlag(R.string.show_tutorial, false)
            renderTabs(user)
        } else if (result.resultCode == Activity.RESULT_CANCELED) {
            finish()
        }
    }

    /**
     * Runs the onboarding steps in a fixed order: payment, then notification preferences, then
     * tutorial, then forms, then the tabs. Each step that opens a screen returns here through its
     * result handler, and the earlier gates stop it from repeating.
     */
    internal fun renderTabs(user: User) {
        // Called on each pass, including every re-entry from an onboarding screen.
        inAppUpdater.start(this)
        // Any non-null requiresPaymentInfo triggers the payment screen. The screen receives the
        // user and allowedToSkip set to false, and its result arrives under request 3.
        if (user.permissions?.requiresPaymentInfo != null && showPayment) { // start asking for payment
            val intent = Intent(this, PaymentActivity::class.java)
            intent.putExtra(User::class.java.simpleName, user)
            intent.putExtra("allowedToSkip", false)
            startActivityForResult(intent, 3)
        } else if (showNotificationPreferences && !hasConfirmedNotificationPreferencesLocally) { // start asking for notifications
            val intent = Intent(applicationContext, AppointmentReminderActivity::class.java)
            intent.putExtra("IS_ONBOARDING", true)
            appointmentReminderResultHandler.launch(intent)
        } else if (showTutorial) {
            val intent = Intent(this@MainActivity, ComposeTutorialActivity::class.java)
            tutorialResultHandler.launch(intent)
        } else { // start showing bottom nav bar fragments, always do this for providers
            // Only patients with native forms enabled are held here. showForms() continues the
            // flow asynchronously, so this pass returns without building tabs.
            if (showForms && user.isPatient) { // start showing required forms
                userProvider.loggedInUser?.let {
                    if (it.isNativeFormsEnabled) {
                        showForms()
                        return
                    }
                }
            }

            // clean up extras
            // Extras such as the username and password read in onCreate are dropped once the tabs
            // are shown.
            intent?.extras?.let {
                // iterate over a copy, removing extras changes the live key set
                for (key in it.keySet().toList()) {
                    intent.removeExtra(key)
                }
            }

            // handle vector drawables from resources
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

            // set up bottom nav
            bundle.putParcelable(User::class.java.simpleName, user)
            // Must follow the putParcelable above, because the messages and roster fragments
            // receive this bundle as their arguments.
            setUpBottomNavigationBar(user)

            messageSharedPreferences = MessageSharedPreferences(applicationContext, messageService, user)
            val webSocketService = WebSocketService(applicationContext, whitelabelHelper)
            webSocketService.connect()

            val localBroadcastManager = LocalBroadcastManager.getInstance(this@MainActivity)
            // The message receiver is registered here as well as in onResume.
            localBroadcastManager.registerReceiver(fcmTokenReceiver, IntentFilter("didUpdateFcmToken"))
            localBroadcastManager.registerReceiver(messageReceiver, IntentFilter("didReceiveMessage"))

            // Split views exist only on tablets. The roster split view is configured only for
            // providers, matching the roster tab's presence.
            if (isTablet(this@MainActivity)) {
                val messageSplitView: MessageSplitView = findViewById(R.id.message_split_view_render)
                messageSplitView.configure(this, userProvider)
                if (!user.isPatient) {
                    val rosterSplitView: RosterSplitView = findViewById(R.id.roster_split_view_render)
                    rosterSplitView.configure(this)
                }
            }
            updatePushNotificationToken()
            // Opens any pending deeplink only after the tabs exist, so it has a navigation shell
            // to act on.
            DeeplinkHelper.openDeeplink(this, appointmentService, loginService, whitelabelHelper)
            viewModel.checkForPendingActionItems()
        }
    }

    override fun setHasUnreadDocuments(hasUnreadDocuments: Boolean) {
        viewModel.setHasUnreadDocuments(hasUnreadDocuments)
    }

    /**
     * Asks for appointment forms with a null argument and keeps those the user may see during
     * onboarding. For example, with three forms where two are visible and one of those is
     * required, the screen gets a count of 2 and HAS_REQUIRED_FORM true. No visible forms, or a
     * failed request, clears the gate and continues to the tabs.
     */
    private fun showForms() {
        formService.getAppointmentForms(null) { result ->
            result.onSuccess { response ->
                val forms = response.results.filter {
                    canSeeFormInOnboarding(userProvider.loggedInUser, it)
                }
                if (forms.isNotEmpty()) {
                    val intent = Intent(this@MainActivity, FormOnboardingActivity::class.java)
                    intent.putExtra("INCOMPLETE_FORM_COUNT", forms.size)
                    intent.putExtra("HAS_REQUIRED_FORM", forms.any { it.isRequired })
                    startActivityForResult(intent, 28)
                } else {
                    showForms = false
                    checkLoginStatus()
                }
            }.onFailure {
                showForms = false
                checkLoginStatus()
            }
        }
    }

    /**
     * Does nothing without a profile. Otherwise it asks Firebase for the current token and sends
     * it with the profile id. The server reply is ignored, and a failed token request has no
     * listener, so nothing is sent.
     */
    private fun updatePushNotificationToken() {
        val user = userProvider.loggedInUser
        val profile = user?.profile
        if (profile != null) {
            val pushNotificationsToken: Task<String> = FirebaseMessaging.getInstance().token
            pushNotificationsToken.addOnSuccessListener { token ->
                notificationService.updatePushNotificationToken(
                    profile.id,
                    token
                ) { }
            }
        }
    }

    /**
     * Builds the tab fragments and the menu for the user's role. Patients get home, appointments,
     * health and more. Providers get appointments, messages, an optional roster and more. The
     * resources tab is filled asynchronously.
     */
    private fun setUpBottomNavigationBar(user: User?) {
        navigation?.setOnItemSelectedListener(onItemSelectedListener)

        // prepare tabs for patient and provider

        val homeTabFragment: HomeTabFragment = HomeTabFragment()
        if (user != null) {
            if (user.isPatient) {
                homeTabFragment.setDelegate(this)
                tabComponents.append(R.id.navigation_home, homeTabFragment)
            }
        }

        // Carries the appointment id returned by the login screen, if any, into the appointments
        // tab.
        val appointmentsPagerFragment: AppointmentsPagerFragment = AppointmentsPagerFragment.newInstance(cancelAppointmentId)
        appointmentsPagerFragment.setActivityDelegate(this)

        val messagesTabFragment =
            MessagesTabFragment()
        messagesTabFragment.setActivityDelegate(this)
        messagesTabFragment.arguments = bundle

        tabComponents.append(R.id.navigation_appointments, appointmentsPagerFragment)
        // Uses the isPatient getter, which reads the provider's current user rather than the user
        // parameter.
        if (!isPatient) {
            tabComponents.append(R.id.navigation_messages, messagesTabFragment)
        }

        // The menu is cleared before inflating, so a repeated call does not stack duplicate items.
        navigation?.menu?.clear()
        if (user != null && user.isPatient) {
            navigation?.inflateMenu(R.menu.navigation_patient)

            val myHealthTabFragment = MyHealthTabFragment()
            myHealthTabFragment.setDelegate(this)
            tabComponents.append(R.id.navigation_health, myHealthTabFragment)

            // Patients start on the home tab and providers on the appointments tab. onBackPressed
            // treats these same tabs as the defaults.
            openFragment(homeTabFragment)
        } else {
            navigation?.inflateMenu(R.menu.navigation_provider)

            if (user?.clinic?.showRoster == true) {
                val rosterTabFragment = RosterTabFragment()
                rosterTabFragment.arguments = bundle
                tabComponents.append(R.id.navigation_roster, rosterTabFragment)
            } else {
                // Providers whose clinic hides the roster lose the menu item, so no null fragment
                // can be selected.
                navigation?.menu?.removeItem(R.id.navigation_roster)
            }

            MixpanelTracking.track(MixpanelEvent.appointmentListLoaded())
            openFragment(appointmentsPagerFragment)
        }

        // render additional resources tab

        setUpResourcesTab()

        // finish with more tab

        val moreTabFragment = MoreTabFragment()
        moreTabFragment.setDelegate(this)
        tabComponents.append(R.id.navigation_more, moreTabFragment)
    }

    /**
     * Resets split views first, so the main container is visible. An already added fragment is
     * shown; otherwise it replaces the container's content. commitAllowingStateLoss avoids an
     * exception when committing after the state has been saved, at the cost of losing the
     * transaction if the state is restored.
     */
    private fun openFragment(fragment: Fragment, addToBackStack: Boolean = false) {
        modifySplitViewVisibility(null)

        val transaction = supportFragmentManager.beginTransaction()
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.replace(R.id.main_render, fragment)
        }
        if (addToBackStack) {
            // Uses the "main" back stack name, which onBackPressed clears before leaving.
            transaction.addToBackStack(mainBackStack)
        }
        transaction.commitAllowingStateLoss()
    }

    private fun setUpResourcesTab() {
        // Without an organization id there is nothing to fetch, so the resources item is removed.
        val organizationId = whitelabelHelper.organizationId ?: run {
            navigation?.menu?.removeItem(R.id.navigation_external_resources)
            return
        }

        userService.fetchExternalResources(organizationId) { result ->
            result.onSuccess { resources ->
                if (resources.isNotEmpty()) {
                    // If the item was already removed, the fragment is not stored either.
                    val menuItem = navigation?.menu?.findItem(R.id.navigation_external_resources) ?: return@fetchExternalResources
                    // The tab title comes from the localized customContentTab value. When there is
                    // none, the menu keeps its title and the fragment receives an empty name.
                    val resourcesTabName = whitelabelHelper.configuration.customContentTab?.let {
                        getLocalizedString(it)
                    }
                    resourcesTabName?.let {
                        menuItem.title = it
                    }

                    val fragment =
                        ResourcesTabFragment.newInstance(
                            resourcesTabName ?: "",
                            ArrayList(resources)
                        )
                    // Until this runs, the item is in the menu without a fragment, and the item
                    // listener refuses to select it.
                    tabComponents.append(R.id.navigation_external_resources, fragment)
                } else {
                    navigation?.menu?.removeItem(R.id.navigation_external_resources)
                }
            }
            // On a failed fetch, the item is removed as in the empty case.
            result.onFailure { navigation?.menu?.removeItem(R.id.navigation_external_resources) }
        }
    }

    override fun onBackPressed() {
        // Back-stack entries come from openFragment calls with addToBackStack, such as the
        // messages screen for patients.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            val defaultTabId = if (isPatient) R.id.navigation_home else R.id.navigation_appointments
            // On the default tab, back clears the "main" stack and leaves. On any other tab, it
            // switches to the default tab. Setting selectedItemId fires the item listener, which
            // opens that fragment.
            if (navigation?.selectedItemId == defaultTabId) {
                supportFragmentManager.clearBackStack(mainBackStack)
                super.onBackPressed()
            } else {
                navigation?.selectedItemId = defaultTabId
            }
        }
    }

    // On Item Selected

    private val onItemSelectedListener =
        NavigationBarView.OnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    openFragment(tabComponents[R.id.navigation_home])
                    return@OnItemSelectedListener true
                }
                R.id.navigation_appointments -> {
                    MixpanelTracking.track(MixpanelEvent.appointmentListLoaded())
                    openFragment(tabComponents[R.id.navigation_appointments])
                    return@OnItemSelectedListener true
                }
                R.id.navigation_external_resources -> {
                    // While the resources fetch is pending, or after it produced nothing, there is
                    // no fragment, and the tap is refused.
                    return@OnItemSelectedListener if (tabComponents.indexOfKey(R.id.navigation_external_resources) < 0) {
                        false
                    } else {
                        openFragment(tabComponents[R.id.navigation_external_resources])
                        true
                    }
                }
                R.id.navigation_roster -> {
                    // On tablets the roster appears in its split view. On phones it opens as a
                    // normal fragment in the main container.
                    return@OnItemSelectedListener if (isTablet(this@MainActivity)) {
                        modifySplitViewVisibility(SplitViewType.RosterSplitView)
                        true
                    } else {
                        modifySplitViewVisibility(null)
                        openFragment(tabComponents[R.id.navigation_roster])
                        true
                    }
                }
                R.id.navigation_messages -> {
                    // goToMessages decides between the split view and a fragment.
                    goToMessages()
                    return@OnItemSelectedListener true
                }
                R.id.navigation_more -> {
                    openFragment(tabComponents[R.id.navigation_more])
                    return@OnItemSelectedListener true
                }
                R.id.navigation_health -> {
                    openFragment(tabComponents[R.id.navigation_health])
                    return@OnItemSelectedListener true
                }
            }
            // Any item id not handled above is refused.
            false
        }

    // Split View

    private sealed class SplitViewType {
        object MessageSplitView : SplitViewType()
        object RosterSplitView : SplitViewType()
    }

    private fun modifySplitViewVisibility(type: SplitViewType?) {
        val messageSplitView: View = findViewById(R.id.message_split_view_render)
        val rosterSplitView: View = findViewById(R.id.roster_split_view_render)
        val mainFragmentRenderer: View = findViewById(R.id.main_render)

        // On tablets exactly one of the three views is visible, chosen by type. On phones the main
        // container is always the only one visible, whatever type is passed.
        if (isTablet(this)) {
            when (type) {
                is SplitViewType.MessageSplitView -> {
                    messageSplitView.visibility = View.VISIBLE
                    mainFragmentRenderer.visibility = View.GONE
                    rosterSplitView.visibility = View.GONE
                }
                is SplitViewType.RosterSplitView -> {
                    messageSplitView.visibility = View.GONE
                    mainFragmentRenderer.visibility = View.GONE
                    rosterSplitView.visibility = View.VISIBLE
                }
                else -> {
                    messageSplitView.visibility = View.GONE
                    mainFragmentRenderer.visibility = View.VISIBLE
                    rosterSplitView.visibility = View.GONE
                }
            }
        } else {
            messageSplitView.visibility = View.GONE
            mainFragmentRenderer.visibility = View.VISIBLE
            rosterSplitView.visibility = View.GONE
        }
    }

    // Home Delegate

    override fun onViewAllAppointments() {
        // Setting selectedItemId fires the item listener, which opens the appointments fragment.
        navigation?.selectedItemId = R.id.navigation_appointments
    }

    // Messages Delegate

    override fun goToMessages() {
        // Tablets show the messages split view. Phones build a fresh messages fragment on each
        // call.
        if (isTablet(this)) {
            modifySplitViewVisibility(SplitViewType.MessageSplitView)
        } else {
            modifySplitViewVisibility(null)
            val messagesTabFragment = MessagesTabFragment()
            messagesTabFragment.setActivityDelegate(this)
            // Patients get a back-stack entry, so back returns to their previous tab. Providers,
            // who have a messages tab, get none.
            openFragment(messagesTabFragment, isPatient)
        }
    }

    override fun goBackFromMessages() {
        // Pops the entry that goToMessages added for patients.
        supportFragmentManager.popBackStack()
    }

    companion object {
        init {
            // Loads the native library named "keys" when the class is first initialized, before
            // any instance is created.
            System.loadLibrary("keys")
        }
    }
}
