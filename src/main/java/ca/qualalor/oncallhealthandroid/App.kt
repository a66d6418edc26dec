/*
 * Wires the app's services and view models into Koin and starts Koin with the application as the
 * Android context. Services are singles, so every screen shares one UserProvider and one instance
 * of each service, while view models are made per owner. Constructor arguments are resolved by
 * type with get(), so UserService, LoginService, OrganizationService and MainViewModel receive
 * those shared singles.
 */
package ca.qualalor.oncallhealthandroid

import android.app.Application
import ca.qualalor.oncallhealthandroid.api.FormService
import ca.qualalor.oncallhealthandroid.api.AppointmentService
import ca.qualalor.oncallhealthandroid.api.GmpStatementsService
import ca.qualalor.oncallhealthandroid.api.LoginService
import ca.qualalor.oncallhealthandroid.api.MessageService
import ca.qualalor.oncallhealthandroid.api.OrganizationService
import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.api.UserService
import ca.qualalor.oncallhealthandroid.api.pushnotifications.NotificationService
import ca.qualalor.oncallhealthandroid.environment.WhitelabelHelper
import ca.qualalor.oncallhealthandroid.helpers.InAppUpdater
import ca.qualalor.oncallhealthandroid.monitoring.Monitor
import ca.qualalor.oncallhealthandroid.payment.PaymentCardManager
import ca.qualalor.oncallhealthandroid.profile.payment.PaymentViewModel
import ca.qualalor.oncallhealthandroid.profile.mydata.restrictions.request.RequestDataRestrictionViewModel
import ca.qualalor.oncallhealthandroid.profile.notification.reminders.AppointmentRemindersViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** Everything the screens inject. */
val appModule = module {
    // Declaration order does not matter, because Koin resolves get() only when an instance is
    // first asked for.
    single { UserProvider() }
    single { WhitelabelHelper(androidContext()) }
    single { UserService(androidContext(), get()) }
    single { LoginService(androidContext(), get()) }
    single { OrganizationService(androidContext(), get()) }
    single { MessageService(androidContext()) }
    single { GmpStatementsService() }
    single { Monitor() }
    single { NotificationService(androidContext()) }
    single { InAppUpdater(androidContext()) }
    viewModel { MainViewModel(get()) }
    single { FormService(androidContext()) }
    single { PaymentCardManager() }
    // Three arguments come from the module; the fourth, params.get(), must be passed by the screen
    // when it asks for this view model.
    viewModel { params -> PaymentViewModel(get(), get(), get(), params.get()) }
    viewModel { RequestDataRestrictionViewModel(get()) }
    single { AppointmentService(androidContext()) }
    viewModel { AppointmentRemindersViewModel(get()) }
}

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // This runs in the Application before any activity is created, so injection in screens
        // always finds the module started.
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
    }
}
