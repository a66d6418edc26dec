/*
 * Shows the user's appointments in a RecyclerView, fetching pages from AppointmentService into one
 * list; binding the last card fetches the next page. Card taps arrive through
 * AppointmentCardDelegate. Each tap either calls the server and reloads from page one, opens a
 * server page in WebViewActivity, or asks the host delegate for the messages tab. The request
 * counter and the isLoading flag keep overlapping loads from mixing pages.
 */
package ca.qualalor.oncallhealthandroid.appointments.pager

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.api.AppointmentService
import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.components.AppointmentCard
import ca.qualalor.oncallhealthandroid.components.AppointmentCardDelegate
import ca.qualalor.oncallhealthandroid.components.LoadableActivity
import ca.qualalor.oncallhealthandroid.components.WebViewActivity
import ca.qualalor.oncallhealthandroid.helpers.displaySnackbar
import ca.qualalor.oncallhealthandroid.models.Appointment
import ca.qualalor.oncallhealthandroid.models.AppointmentType
import org.koin.android.ext.android.inject

/** The Appointments tab: the user's appointments as cards, a page at a time. */
class AppointmentsPagerFragment : Fragment(), AppointmentCardDelegate {
    private val appointmentService: AppointmentService by inject()
    private val userProvider: UserProvider by inject()
    private var activityDelegate: AppointmentsPagerFragmentDelegate? = null
    private val appointments = mutableListOf<Appointment>()
    private val adapter = CardAdapter()
    /**
     * Null once the last page has loaded, which stops further paging.
     */
    private var nextPage: Int? = null
    /**
     * Also passed to each card, so the last card can show that more is loading.
     */
    private var isLoading = false
    /**
     * Raised by every load; only the answer whose number still matches is applied.
     */
    private var request = 0

    fun setActivityDelegate(delegate: AppointmentsPagerFragmentDelegate) {
        activityDelegate = delegate
    }

    /** The attachment badges on the cards come from the server, so the list is loaded again. */
    fun updateBadges() {
        if (view != null) load(1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        // An appointment to cancel comes from a sign-in; it is cancelled once.
        val cancelId = arguments?.getInt(CANCEL_APPOINTMENT_ID, -1)?.takeIf { it != -1 }
        // Removing the argument means a recreated view loads the list instead of cancelling again.
        arguments?.remove(CANCEL_APPOINTMENT_ID)
        // Cancelling reloads page one afterwards, so either branch ends up filling the list.
        if (cancelId != null) appointmentService.cancelAppointment(cancelId, ::reloadAfter) else load(1)
        return list
    }

    /** The first page replaces the list, later ones add to it; an answer to an older request is dropped. */
    private fun load(page: Int) {
        // Suppose page 2 is loading as request 4 and a cancel reloads page one as request 5. The
        // page-2 answer then arrives with 4 != 5 and is dropped, so it cannot add old cards to the
        // new list.
        val current = ++request
        isLoading = true
        // Redraws the last card so it shows the loading state.
        if (appointments.isNotEmpty()) adapter.notifyItemChanged(appointments.lastIndex)
        appointmentService.getAppointments(page) { result ->
            if (current != request || view == null) return@getAppointments
            isLoading = false
            result.onSuccess {
                // Page one clears the list only when its answer succeeds, so a failed reload keeps
                // the current cards on screen.
                if (page == 1) appointments.clear()
                appointments += it.appointments
                nextPage = it.nextPage
            }.onFailure { showError(it) }
            // Also runs on failure, so the last card leaves its loading state.
            adapter.notifyDataSetChanged()
            (activity as? LoadableActivity)?.loadingToast?.hide()
        }
    }

    private fun reloadAfter(result: Result<Unit>) {
        if (view == null) return
        // A failed cancel or complete still reloads the list, so it matches the server.
        result.onFailure { showError(it) }
        load(1)
    }

    private fun showError(error: Throwable) = activity?.displaySnackbar(error.message ?: getString(R.string.unexpected_error))

    private fun openPage(appointment: Appointment, page: String) = startActivity(
        Intent(requireContext(), WebViewActivity::class.java).putExtra("website_address", appointmentService.pageUrl(appointment, page))
    )

    override fun didTapEditButton(appointment: Appointment) = openPage(appointment, "edit")

    override fun didTapCancelButton(appointment: Appointment) =
        appointmentService.cancelAppointment(appointment.id, ::reloadAfter)

    override fun didTapAddAttachmentButton(appointment: Appointment) = openPage(appointment, "upload")

    override fun didTapAssignForm(appointment: Appointment) = openPage(appointment, "forms")

    override fun didTapViewAttachmentsButton(appointment: Appointment) = openPage(appointment, "attachments")

    override fun didTapInvoiceButton(appointment: Appointment) = openPage(appointment, "invoice")

    override fun didTapCard(appointment: Appointment) {
        // Message appointments open the messages tab through the host instead of a details page.
        if (appointment.appointmentType == AppointmentType.MESSAGE) activityDelegate?.goToMessages()
        else openPage(appointment, "details")
    }

    override fun didTapSeeAllParticipants(appointment: Appointment) {
        // The title may contain HTML, which is reduced to plain text; participants without a name
        // are listed by their email.
        AlertDialog.Builder(requireContext())
            .setTitle(HtmlCompat.fromHtml(appointment.title, 0).toString())
            .setItems(appointment.participants.map { it.name ?: it.email }.toTypedArray(), null)
            .setPositiveButton(R.string.close, null)
            .show()
    }

    override fun didTapChargeFailedButton(appointment: Appointment) = openPage(appointment, "payment")

    override fun didTapCompleteButton(appointment: Appointment) =
        appointmentService.completeAppointment(appointment.id, ::reloadAfter)

    override fun didTapJoinButton(appointment: Appointment) = openPage(appointment, "session")

    private inner class CardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = appointments.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_appointment, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The next-page load is posted rather than called directly, because it notifies the
            // adapter, which is not allowed while the list is binding. nextPage and isLoading are
            // read again when the post runs, since another load may have started in the meantime.
            val isLast = position == appointments.lastIndex
            (holder.itemView as AppointmentCard).configure(
                appointments[position], userProvider.loggedInUser, null, isLast, isLoading, this@AppointmentsPagerFragment
            )
            // Reaching the last card loads the next page, if there is one.
            if (isLast && !isLoading && nextPage != null) holder.itemView.post { nextPage?.takeIf { !isLoading }?.let(::load) }
        }
    }

    companion object {
        private const val CANCEL_APPOINTMENT_ID = "CANCEL_APPOINTMENT_ID"

        /**
         * A null id is stored as -1 so the argument is always an Int.
         */
        fun newInstance(cancelAppointmentId: Int?) = AppointmentsPagerFragment().apply {
            arguments = bundleOf(CANCEL_APPOINTMENT_ID to (cancelAppointmentId ?: -1))
        }
    }
}
