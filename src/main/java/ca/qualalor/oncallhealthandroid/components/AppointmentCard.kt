/*
 * Renders one appointment as a card view and passes taps on its controls to an
 * AppointmentCardDelegate. The view binding is attached when inflation finishes. After that, each
 * public configure call stores the appointment and options, and the private configure resets the
 * views to defaults. It then runs a fixed series of helpers for participants, type, the date row,
 * labels, action icons, the main action button and payment status. Several helpers use the decoded
 * title in accessibility text, and the charge-failed check reads the stored appointment, so both
 * must be set before those helpers run.
 */
package ca.qualalor.oncallhealthandroid.components

import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.databinding.ItemAppointmentBinding
import ca.qualalor.oncallhealthandroid.helpers.DateUtilities
import ca.qualalor.oncallhealthandroid.helpers.DensityCalculator
import ca.qualalor.oncallhealthandroid.models.Appointment
import ca.qualalor.oncallhealthandroid.models.AppointmentStatus
import ca.qualalor.oncallhealthandroid.models.AppointmentType
import ca.qualalor.oncallhealthandroid.models.Contact
import ca.qualalor.oncallhealthandroid.models.showInvoice
import ca.qualalor.oncallhealthandroid.models.isOwnedBy
import ca.qualalor.oncallhealthandroid.models.didPaymentFailForAnyParticipant
import ca.qualalor.oncallhealthandroid.models.allowedToJoinAppointment
import com.qualalor.oncallformkit.models.User
import com.qualalor.oncallformkit.models.UserType
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The two-argument constructor lets this layout be created from XML, and the child views it binds
 * to must come from that inflation.
 */
class AppointmentCard(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Assigned only in onFinishInflate, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ItemAppointmentBinding
    /**
     * Guards configure against running before binding exists.
     */
    private var finishedInflating: Boolean = false
    private var delegate: AppointmentCardDelegate? = null
    /**
     * Read by getShowChargeFailedUI instead of a parameter, so it must hold the appointment being
     * drawn.
     */
    private var appointment: Appointment? = null
    /**
     * Plain-text form of the title, reused by the content descriptions that several helpers build.
     */
    private var decodedTitle: String = ""
    private var pendingContact: Contact? = null
    private var isLastAppointment: Boolean = false
    private var isLoading: Boolean = false

    /**
     * ItemAppointmentBinding.bind looks up child views of this layout, so it can only work once
     * the XML children have been added.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        finishedInflating = true
        binding = ItemAppointmentBinding.bind(this)
    }

    /**
     * Records every argument first, even when it then returns early. The userProfile is not stored
     * and is only passed along when drawing happens.
     */
    fun configure(appointment: Appointment, userProfile: User?, pendingContact: Contact?, isLastAppointment: Boolean, isLoading: Boolean, delegate: AppointmentCardDelegate?) {
        this.delegate = delegate
        this.appointment = appointment
        this.pendingContact = pendingContact
        this.isLastAppointment = isLastAppointment
        this.isLoading = isLoading

        // Before inflation finishes there is no binding to draw into, so the call stops after
        // storing the values. onFinishInflate does not redraw from them.
        if (!finishedInflating) {
            return
        }

        configure(appointment, userProfile)
    }

    /**
     * Order matters here. reset clears the previous appointment's state, decodedTitle is set
     * before the helpers that embed it, and configureActionButton runs after
     * configureActionsContainer so the main button's state is decided last.
     */
    private fun configure(appoinment: Appointment, userProfile: User?) {
        reset()
         // corner radius (round corners)

        binding.cardView.radius = DensityCalculator.calculate(binding.cardView.context, 8).toFloat()

        // Default thin stroke. configureActionButton may recolour it to the alert colour for a
        // charge failure.
        binding.cardView.strokeWidth = 1
        binding.cardView.strokeColor = ContextCompat.getColor(binding.cardView.context, R.color.stroke)

		// The spinner appears only on the last card while more data is loading, so a list shows
		// one loading indicator at its end.
		if (isLoading && isLastAppointment) {
		binding.loading.visibility = View.VISIBLE
		} else {
		binding.loading.visibility = View.GONE
		}

        // Decodes HTML entities or markup in the title into plain text for display and for
        // screen-reader strings.
        decodedTitle = HtmlCompat.fromHtml(appoinment.title, 0).toString()
        binding.appointmentName.text = decodedTitle

        configureParticipants(appoinment, userProfile)
        configureAppointmentType(appoinment.appointmentType)
        configureInfoRow(appoinment)

        configureDivisionLabel(appoinment, userProfile)
        configureRecurringLabel(appoinment)
        configureStatusLabel(appoinment, userProfile)
        configureActionsContainer(appoinment, userProfile)
        configureActionButton(appoinment, userProfile)
        configurePaymentStatusLabel(appoinment, userProfile)

        // These click listeners are replaced on every configure, so they capture the appointment
        // passed to this call rather than an earlier one.
        binding.editAppointment.setOnClickListener {
            delegate?.didTapEditButton(appoinment)
        }

        binding.cancelAppointment.setOnClickListener {
            delegate?.didTapCancelButton(appoinment)
        }

        // Owners get a menu choosing between attaching a file and assigning a form. Everyone else
        // goes straight to the attach-file callback.
        binding.addAttachment.setOnClickListener {
        	// if not owned by the user, only attach files
        	if (!appoinment.isOwnedBy(userProfile)) {
        		delegate?.didTapAddAttachmentButton(appoinment)
        	}
        	// show menu to assign form or attach file
        	else {
                // The popup is anchored to the attachment icon so it opens next to it.
                val popup = PopupMenu(this.context, binding.addAttachment)

                popup.menuInflater.inflate(R.menu.appointment_attachments_menu, popup.menu)

                // Only the attach_file item goes to the attachment callback. Any other menu item
                // is treated as assigning a form.
                popup.setOnMenuItemClickListener { menuItem: MenuItem ->
                if (menuItem.itemId == R.id.attach_file) {
                    delegate?.didTapAddAttachmentButton(appoinment)

                } else {
                    delegate?.didTapAssignForm(appoinment)
                }
                // Returning true marks the menu click as handled.
                true
                }
                popup.show()
            }
        }

        binding.viewAttachments.setOnClickListener {
            delegate?.didTapViewAttachmentsButton(appoinment)
        }

        binding.receipt.setOnClickListener {
            delegate?.didTapInvoiceButton(appoinment)
        }

        binding.cardView.setOnClickListener {
            delegate?.didTapCard(appoinment)
        }
    }

    /**
     * Restores the views that later helpers only change in one direction, such as hiding or
     * disabling them. Without this, a card configured again would keep the previous appointment's
     * hidden buttons, disabled colours or badge.
     */
    private fun reset() {
        binding.viewAllParticipants.visibility = View.GONE
        binding.participantNames.setTextColor(ContextCompat.getColor(context, R.color.text))
        // Replaces any earlier click handler on the participant group with one that does nothing.
        binding.participantGroup.setOnClickListener {}
        binding.appointmentDateTimeDotSeperator.visibility = View.VISIBLE
        binding.editAppointment.visibility = View.VISIBLE
        binding.cancelAppointment.visibility = View.VISIBLE
        binding.receipt.visibility = View.GONE
        binding.actionButton.visibility = View.VISIBLE
        binding.actionButton.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        binding.actionButton.isEnabled = true
        binding.attachmentBadgeNumber.visibility = View.INVISIBLE
        binding.divisionName.visibility = View.GONE
        binding.status.visibility = View.GONE
        binding.actionExclamation.visibility = View.GONE
		binding.loading.visibility = View.GONE
        binding.appointmentDate.visibility = View.VISIBLE
        binding.appointmentTime.visibility = View.VISIBLE
        binding.appointmentDuration.visibility = View.VISIBLE
        binding.appointmentDurationDotSeperator.visibility = View.VISIBLE

        binding.actionText.setTextColor(ContextCompat.getColor(context, R.color.white))

        binding.participantNames.text = null

        // Rebuilds the horizontal chain of action icons from the container's current constraints.
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.actionsContainer)
        // Clearing the END links first stops earlier constraints from conflicting with the START
        // links added below.
        constraintSet.clear(R.id.add_attachment, ConstraintSet.END)
        constraintSet.clear(R.id.view_attachments, ConstraintSet.END)
        constraintSet.clear(R.id.edit_appointment, ConstraintSet.END)
        constraintSet.clear(R.id.receipt, ConstraintSet.END)
        // Chains add_attachment, view_attachments, edit_appointment and receipt left to right from
        // the parent's start, each starting where the previous one ends.
        constraintSet.connect(R.id.add_attachment, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(R.id.view_attachments, ConstraintSet.START, R.id.add_attachment, ConstraintSet.END)
        constraintSet.connect(R.id.edit_appointment, ConstraintSet.START, R.id.view_attachments, ConstraintSet.END)
        constraintSet.connect(R.id.receipt, ConstraintSet.START, R.id.edit_appointment, ConstraintSet.END)
        constraintSet.applyTo(binding.actionsContainer)
    }

    /**
     * With more than one participant, shows a tappable count that opens the full list. Otherwise
     * it shows a single name depending on who owns the appointment.
     */
    private fun configureParticipants(appointment: Appointment, userProfile: User?) {
        if (appointment.participants.size > 1) {
            binding.participantNames.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            // The count is both the plural quantity and the format argument. For example, 3
            // participants selects the plural form for 3 and substitutes 3 into it.
            binding.participantNames.text = String.format(
                    context.resources.getQuantityString(
                            R.plurals.participant_count,
                            appointment.participants.size,
                            appointment.participants.size)
            )
            binding.viewAllParticipants.visibility = View.VISIBLE
            binding.participantNames.setOnClickListener {
                delegate?.didTapSeeAllParticipants(appointment)
            }
            binding.viewAllParticipants.setOnClickListener {
                delegate?.didTapSeeAllParticipants(appointment)
            }
            // Uses decodedTitle, which is why configure sets the title before calling this helper.
            binding.participantGroup.contentDescription = appointment.participants.size.toString() + " participants for " + decodedTitle
        } else {
            // For one or zero participants, the owner sees the first participant's name, which is
            // null and leaves the text empty when the list is empty. Others see the provider's
            // name.
            if (appointment.isOwnedBy(userProfile)) {
                binding.participantNames.text = appointment.participants.firstOrNull()?.name
                binding.participantNames.isClickable = false
            } else {
                binding.participantNames.text = appointment.providerName
                binding.participantNames.isClickable = false
            }
        }
    }

    /**
     * The when expression must cover every AppointmentType value, so adding a value to that enum
     * forces this mapping to be updated.
     */
    private fun configureAppointmentType(value: AppointmentType) {
        // Set the icon
        val icon: Int = when (value) {
            AppointmentType.INPERSON -> R.drawable.ic_user_clear
            AppointmentType.MESSAGE -> R.drawable.ic_comments_clear
            AppointmentType.PHONE -> R.drawable.ic_phone
            AppointmentType.VIDEO -> R.drawable.ic_video_clear
        }

        binding.appointmentTypeIcon.setImageResource(icon)

        // Set the text
        binding.appointmentTypeText.text = AppointmentType.displayString(value, context)
        // Screen readers hear the type name followed by the word appointment.
        binding.appointmentTypeText.contentDescription = binding.appointmentTypeText.text.toString() + " appointment"
        binding.appointmentTypeText.isClickable = false
    }

    /**
     * Hides the date, the time and their separator dot together when datetime is null, so no
     * dangling separator remains.
     */
    private fun configureInfoRow(appointment: Appointment) {
        // Set date and time
        val date = appointment.datetime
        if (date != null) {
            // The patterns use the device's default locale and time zone: an abbreviated month,
            // day and four-digit year, then 12-hour time with an AM/PM marker.
            val dateString = SimpleDateFormat("MMM d, yyyy").format(date)
            binding.appointmentDate.text = dateString

            val timeString = SimpleDateFormat("h:mm a").format(date)
            binding.appointmentTime.text = timeString
        } else {
            binding.appointmentDate.visibility = View.GONE
            binding.appointmentTime.visibility = View.GONE
            binding.appointmentDateTimeDotSeperator.visibility = View.GONE
        }

        // Set duration
        if (appointment.appointmentType != AppointmentType.MESSAGE) {
            // duration is both the plural quantity and the value substituted, so 30 gives the
            // plural form for 30 minutes.
            binding.appointmentDuration.text = context.resources.getQuantityString(R.plurals.minutes, appointment.duration, appointment.duration)
        } else {
            binding.appointmentDuration.visibility = View.GONE
            binding.appointmentDurationDotSeperator.visibility = View.GONE
        }
    }

    /**
     * The status label only appears once the appointment is no longer incomplete and has a status.
     * reset hides it otherwise.
     */
    private fun configureStatusLabel(appointment: Appointment, userProfile: User?) {
        val status = appointment.status
        if (!appointment.isIncomplete && status != null) {
            binding.status.text = status.localized(context)
            // For an owner whose charge failed, the red action button already shows the failure,
            // so the status text is hidden to avoid showing it twice.
            binding.status.visibility = if (getShowChargeFailedUI(userProfile) && appointment.isOwnedBy(userProfile)) View.GONE else View.VISIBLE
        }
    }

    /**
     * For a non-patient, a payment failure by any participant counts as a charge failure. Everyone
     * else, including a null profile, falls back to the appointment status being CHARGE_FAILED.
     */
    private fun getShowChargeFailedUI(userProfile: User?): Boolean {
        // Other participants can have failed charges - if you're a provider, check that first
        if (userProfile?.isPatient == false && appointment?.didPaymentFailForAnyParticipant() == true) {
            return true
        }

        // fall back to status check
        return appointment?.status == AppointmentStatus.CHARGE_FAILED
    }

    /**
     * Patients always see the division. Non-patients see it only when they have more than one
     * membership. A null profile matches neither case, so the label stays hidden from reset.
     */
    private fun configureDivisionLabel(appointment: Appointment, userProfile: User?) {
        if (userProfile?.isPatient == true || (userProfile?.isPatient == false && userProfile.memberships.size > 1)) {
            binding.divisionName.text = appointment.division.name
            binding.divisionName.visibility = View.VISIBLE
        }
    }

    private fun configureRecurringLabel(appointment: Appointment) {
        binding.recurringLabel.visibility = if (appointment.recurrenceId != null) View.VISIBLE else View.GONE
    }

    /**
     * Applies visibility rules in sequence, where later rules only hide controls. For example, an
     * owner's appointment that is no longer incomplete loses both edit and cancel at the second
     * rule, even though the first left them visible.
     */
    private fun configureActionsContainer(appointment: Appointment, userProfile: User?) {
        val isSelf = appointment.isOwnedBy(userProfile)
        if (!isSelf) {
            binding.editAppointment.visibility = View.GONE
            // A non-owner sees the receipt only when a participant with their email exists and
            // that participant's showInvoice is true.
            binding.receipt.visibility = if (appointment.participants.firstOrNull {
                it.email == userProfile?.email
            } != null && appointment.participants.firstOrNull {
                it.email == userProfile?.email
            }?.showInvoice == true) View.VISIBLE else View.GONE

            // Non-owners may cancel only when patient cancellation is enabled for this
            // appointment.
            if (!appointment.isPatientCancellationEnabled) {
                binding.cancelAppointment.visibility = View.GONE
            }
        } else {
            // Owners see the receipt when any participant has an invoice to show.
            binding.receipt.visibility = if (appointment.participants.any { it.showInvoice }) View.VISIBLE else View.GONE
        }

        if (!appointment.isIncomplete) {
            binding.editAppointment.visibility = View.GONE
            binding.cancelAppointment.visibility = View.GONE
        }

        // The badge shows attachments and form assignments combined. For example, 2 attachments
        // and 1 form show 3.
        if (appointment.attachmentCount != 0 || appointment.formAssignmentCount != 0) {
            binding.attachmentBadgeNumber.text = (appointment.attachmentCount + appointment.formAssignmentCount).toString()
            binding.attachmentBadgeNumber.visibility = View.VISIBLE
        }

        // Message appointments are never editable, whatever the ownership or state.
        if (appointment.appointmentType == AppointmentType.MESSAGE) {
            binding.editAppointment.visibility = View.GONE
        }

        binding.addAttachment.contentDescription = "Add a form or file to $decodedTitle"
        binding.editAppointment.contentDescription = "Edit appointment $decodedTitle"
        binding.receipt.contentDescription = "View invoice for $decodedTitle"
        binding.cancelAppointment.contentDescription = "Cancel appointment $decodedTitle"
        // Chooses singular or plural wording so the spoken description reads correctly for 0, 1 or
        // several attachments.
        val totalCount = appointment.attachmentCount + appointment.formAssignmentCount
        if (totalCount != 0) {
            if (totalCount != 1) {
                binding.viewAttachments.contentDescription = "View attachments for $decodedTitle, this appointment has ${appointment.attachmentCount + appointment.formAssignmentCount} attachments"
            } else {
                binding.viewAttachments.contentDescription = "View attachments for $decodedTitle, this appointment has 1 attachment"
            }
        } else {
            binding.viewAttachments.contentDescription = "View attachments for $decodedTitle, this appointment has 0 attachments"
        }
    }

    /**
     * Only providers see payment status. A null profile or a missing profile type also hides it.
     */
    private fun configurePaymentStatusLabel(appointment: Appointment, userProfile: User?) {
        if (userProfile?.profile?.userType != UserType.PROVIDER) {
            binding.paymentStatusContainer.visibility = View.GONE
            return
        }

        // Warns only when some participant still needs payment info and there is a fee or
        // subscription fee above zero. A null subscription fee counts as zero, so a zero fee with
        // a null subscription fee shows nothing.
        if (appointment.participants.any { it.requiresPaymentInfo } && (appointment.fee > 0f || (appointment.subscriptionFee ?: 0f) > 0f)) {
            val color = ContextCompat.getColor(context, R.color.alert)
            binding.paymentInfoText.text = context.getString(R.string.payment_info_missing_alt)
            binding.paymentInfoText.setTextColor(color)
            binding.paymentInfoIcon.setColorFilter(color)
            binding.paymentStatusContainer.visibility = View.VISIBLE
        } else {
            binding.paymentStatusContainer.visibility = View.GONE
        }
    }

    /**
     * Decides the main button by priority: charge failure first, then hiding for appointments that
     * are not incomplete or are messages, then time-based choices between complete, join and a
     * join countdown.
     */
    private fun configureActionButton(appoinment: Appointment, userProfile: User?) {
        val showChargeFailed = getShowChargeFailedUI(userProfile)
        // A charge failure turns the card's stroke to the alert colour and returns early, so none
        // of the time-based rules below apply.
        if (showChargeFailed) {
            binding.cardView.strokeWidth = 1
            binding.cardView.strokeColor = ContextCompat.getColor(binding.cardView.context, R.color.alert)

            // Only the owner can retry a failed charge. Others get no action button at all.
            if (!appoinment.isOwnedBy(userProfile)) {
                binding.actionButton.visibility = View.GONE
            }
            else {
                binding.actionButton.visibility = View.VISIBLE
                binding.actionExclamation.visibility = View.VISIBLE
                binding.actionText.setText(R.string.charge_failed_lowercase)
                binding.actionButton.setBackgroundColor(ContextCompat.getColor(context, R.color.alert))

                binding.actionButton.setOnClickListener {
                    delegate?.didTapChargeFailedButton(appoinment)
                }
                binding.actionButton.contentDescription = "Charge failed for $decodedTitle, tap to try again"
            }

            return
        }

        // Appointments that are no longer incomplete have nothing left to act on, and message
        // appointments never get this button.
        if (!appoinment.isIncomplete || appoinment.appointmentType == AppointmentType.MESSAGE) {
            binding.actionButton.visibility = View.GONE
            return
        }

        // Unfinished means not marked completed and not cancelled.
        val unfinished = (appoinment.completed == false && appoinment.cancellation == null)
        // One Calendar instance is reused, so the current time is captured in currentDate before
        // its time is overwritten.
        val now = Calendar.getInstance()
        val currentDate = now.time
        // endDate is the start plus duration minutes. For a 14:00 start lasting 30 minutes,
        // endDate is 14:30.
        now.time = appoinment.datetime
        now.add(Calendar.MINUTE, appoinment.duration)
        val endDate = now.time
        now.time = appoinment.datetime
        // Minus 600 seconds makes joinDate ten minutes before the start, which is 13:50 for a
        // 14:00 start.
        now.add(Calendar.SECOND, -600)
        val joinDate = now.time

        // Both comparisons are strict. At 13:55 the video join branch runs, and at 14:45 the
        // completion branch runs. At exactly 14:30 endDate is not yet before now, so joining is
        // still offered.
        if (currentDate.after(joinDate)) {
            if (endDate.before(currentDate)) {
                // check if able to complete
                if (!appoinment.isOwnedBy(userProfile) || !unfinished) {
                    // can't complete though - hide action button, nothing to do for this appointment
                    binding.actionButton.visibility = View.GONE
                    return
                }

                // Offer completion if not completed yet
                if(!appoinment.completed) {
                    binding.actionText.setText(R.string.complete)
                    binding.actionButton.setOnClickListener {
                        delegate?.didTapCompleteButton(appoinment)
                    }
                    binding.actionButton.contentDescription = "Tap to complete appointment $decodedTitle and view summary"
                }
            } else {
                // join session
                if (appoinment.appointmentType == AppointmentType.VIDEO) {
                    if (!appoinment.isOwnedBy(userProfile)) {
                        binding.actionButton.visibility = View.GONE
                        return
                    }

                    binding.actionText.setText(R.string.join_session)
                    binding.actionButton.setOnClickListener {
                        delegate?.didTapJoinButton(appoinment)
                    }
                    binding.actionButton.contentDescription = "Join video session for $decodedTitle"
                } else { // complete non-video appointment
                    // check if able to complete
                    if (!appoinment.isOwnedBy(userProfile)) {
                        // can't complete though - hide action button, nothing to do for this appointment
                        binding.actionButton.visibility = View.GONE
                        return
                    }
                    binding.actionText.setText(R.string.complete)
                    binding.actionButton.setOnClickListener {
                        delegate?.didTapCompleteButton(appoinment)
                    }
                    binding.actionButton.contentDescription = "Tap to complete appointment $decodedTitle and view summary"
                }
            }
        } else if (unfinished && appoinment.appointmentType == AppointmentType.VIDEO) {
            if (userProfile != null && userProfile.allowedToJoinAppointment(appoinment)) {
                    // When timeUntil returns a remaining time, the button is disabled and shows a
                    // countdown. When it returns null, the button is enabled as a normal join
                    // button.
                    val remainingTime = DateUtilities(context).timeUntil(joinDate)
                    if (remainingTime != null) {
                        // These disabled colours and the disabled state persist until the next
                        // configure, where reset restores the enabled colours and state.
                        binding.actionText.setTextColor(ContextCompat.getColor(context, R.color.colorButtonTextDisabled))
                        binding.actionButton.isEnabled = false
                        binding.actionButton.setBackgroundColor(ContextCompat.getColor(context, R.color.colorButtonDisabled))
                        val joinString = "${context.resources.getString(R.string.join_session_in)} $remainingTime"
                        binding.actionText.text = joinString
                        binding.actionButton.contentDescription = "Join video session for $decodedTitle in about $remainingTime"
                    } else {
                        // Explicitly re-enables the button and restores white text, because the
                        // same view may have been configured with the disabled countdown look.
                        binding.actionButton.isEnabled = true
                        binding.actionText.setTextColor(ContextCompat.getColor(context, R.color.white))
                        binding.actionText.setText(R.string.join_session)
                        binding.actionButton.setOnClickListener {
                            delegate?.didTapJoinButton(appoinment)
                        }
                        binding.actionButton.contentDescription = "Join video session for $decodedTitle"
                    }
                } else {
                    // hide join button
                	binding.actionButton.visibility = View.GONE
                }
            } else {
                // hide join button
            	binding.actionButton.visibility = View.GONE
            }
    }
}
