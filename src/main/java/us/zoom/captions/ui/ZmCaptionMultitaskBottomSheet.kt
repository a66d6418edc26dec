/*
 * Shows live caption messages in a scrolling list inside a multitasking bottom sheet, with a
 * settings pane that slides in over the list. The fragment reads caption lists and UI state from
 * an activity-scoped view model while its view is started. It passes each list to an adapter that
 * diffs rows by message id and content, and applies each UI state to the topbar buttons, the
 * settings pane and the list's accessibility. The host container asks for the topbar lazily, and
 * the topbar reports button actions back through a callback that opens or closes settings or
 * forwards a main action to the view model. The adapter groups consecutive rows by speaker and
 * shows the avatar only on the first row of a group.
 */
package us.zoom.captions.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zipow.videobox.SimpleActivity
import com.zipow.videobox.confapp.ConfAppProtos
import com.zipow.videobox.conference.helper.CaptionLanguageHelper
import com.zipow.videobox.conference.module.confinst.ConfInstMgr
import com.zipow.videobox.view.AvatarView
import kotlinx.coroutines.launch
import us.zoom.bridge.ZmBridge
import us.zoom.captions.ZmCaptionServiceImpl
import us.zoom.captions.data.ZmCaptionUiState
import us.zoom.component.sdk.meetingsdk.MeetingSdkProvider
import us.zoom.core.helper.ZoomLog
import us.zoom.ktx.getViewLifecycleOwnerOrNull
import us.zoom.libtools.fragmentmanager.startSafeTransaction
import us.zoom.libtools.utils.TraceUtils
import us.zoom.libtools.utils.ZoomStringUtils
import us.zoom.module.api.chat.INewMeetingChatHelper
import us.zoom.module.api.meeting.IZmMeetingService
import us.zoom.uicommon.fragment.ZMFragment
import us.zoom.uicommon.interfaces.IMultitaskingContent
import us.zoom.uicommon.interfaces.IMultitaskingContentContainerCallback
import us.zoom.uicommon.interfaces.IMultitaskingTopbar
import us.zoom.uicommon.interfaces.IMultitaskingTopbarCallback
import us.zoom.uicommon.model.ZmMultitaskingContainerStateEnum
import us.zoom.videomeetings.R
import us.zoom.videomeetings.databinding.ZmCaptionsDisplayFragmentBinding

class ZmCaptionMultitaskBottomSheet : ZMFragment(), IMultitaskingContent, SimpleActivity.ActivityEventListener {
    /**
     * The view model belongs to the activity, so it outlives this fragment's view, and the caption
     * service's container supplies its factory. It is declared nullable, so every use goes through
     * a safe call.
     */
    private val viewModel: ZmCaptionMultitaskViewModel? by activityViewModels {
        ZmCaptionServiceImpl.getInstance().captionDIContainer.provideMultitaskViewModelFactory()
    }

    /**
     * Created on the first onGetTopbarView and cleared in onDestroyView. Every topbar call below
     * is a safe call, so it does nothing while this is null.
     */
    private var mCaptionMultitaskTopbar: ZmImproveCaptionMultitaskTopbar? = null
    /**
     * Set by the host through setCallback. It is used to hide the container and to report that the
     * content resumed.
     */
    private var mIMultitaskingContentContainerCallback: IMultitaskingContentContainerCallback? = null
    /**
     * Rebuilt on each onGetTopbarView and handed to the topbar.
     */
    private var mIMultitaskingTopbarCallback: IMultitaskingTopbarCallback? = null

    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    lateinit var binding: ZmCaptionsDisplayFragmentBinding
    /**
     * Assigned in onCreateView and read by onResume and by the message observer.
     */
    lateinit var mAdapter: CaptionMessageAdapter

    companion object {
        private const val TAG = "ZmCaptionMultitaskBottomSheet"

        fun create(): ZmCaptionMultitaskBottomSheet = ZmCaptionMultitaskBottomSheet()

        @JvmStatic
        fun showCaptionFragment(activity: FragmentActivity, contianerId: Int) {
            ZoomLog.d(
                TAG,
                "showCaptionBottomSheetFragment() called with: contianerId = $contianerId"
            )
            activity.startSafeTransaction {
                setCustomAnimations(
                    R.anim.zm_bottom_in,
                    R.anim.zm_bottom_out,
                    R.anim.zm_bottom_in,
                    R.anim.zm_bottom_out
                )
                add(contianerId, create(), TAG)
            }
        }
    }

    /**
     * Keeps its own list of the latest messages. Each submit replaces that list wholesale and
     * dispatches only the updates that DiffUtil finds.
     */
    class CaptionMessageAdapter :
        RecyclerView.Adapter<CaptionMessageAdapter.MessageViewHolder>() {

        /**
         * The caller's messages are copied into this list with addAll, so the adapter keeps its
         * own list and does not hold the caller's.
         */
        private val messages = ArrayList<ConfAppProtos.CCMessage>()

        fun submitMessages(data: ArrayList<ConfAppProtos.CCMessage>) {
            // The callback holds a reference to messages, not a copy, so calculateDiff must run
            // before the clear and addAll below. In the reverse order, the new list would be
            // diffed against itself.
            val diffCallback = MessageDiffCallback(messages, data)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            messages.clear()
            messages.addAll(data)
            // Updates are dispatched only after messages holds the new data, because RecyclerView
            // reads that list when it rebinds.
            diffResult.dispatchUpdatesTo(this)
        }

        override fun getItemCount(): Int {
            return messages.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.zm_captions_display_item, parent, false)
            return MessageViewHolder(itemView)
        }

        /**
         * An empty payload list means a full bind. The diff always supplies true as its payload,
         * so a changed row is fully rebound. A payload that is not a true Boolean is skipped, and
         * each true payload binds once, so a coalesced [true, true] binds twice.
         */
        override fun onBindViewHolder(
            holder: MessageViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                payloads.forEach {
                    if (it is Boolean && it) {
                        onBindViewHolder(holder, position)
                    }
                }
            }
        }

        /**
         * Looks up both views once, when the holder is created.
         */
        class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var avatarView: AvatarView = view.findViewById(R.id.avatarView)
            var messageText: TextView = view.findViewById(R.id.txtMessage)

            /**
             * The speaker's name leads the description only when the avatar is shown. A grouped
             * row, or one with no screen name, uses the content alone.
             */
            fun updateContentDescription(
                isAvatarDisplayed: Boolean,
                screenName: String?,
                content: String
            ) {
                if (isAvatarDisplayed) {
                    itemView.contentDescription = if (screenName != null) {
                        itemView.context.getString(
                            R.string.zm_acc_captions_holder_with_name_877437,
                            screenName,
                            content
                        )
                    } else {
                        content
                    }
                } else {
                    itemView.contentDescription = content
                }
            }
        }

        /**
         * Rows that continue the previous speaker's group hide the avatar. If the speaker is not
         * found in the current conference instance, the avatar is shown blank.
         */
        private fun bindAvatar(avatarView: AvatarView, ccMessage: ConfAppProtos.CCMessage, isSameUser: Boolean) {
            if (isSameUser) {
                avatarView.visibility = View.GONE
                return
            }
            // Looks up the speaker in the current conference instance, whereas onBindViewHolder
            // and isSzrSpeaker look in the main instance.
            val cmmUser =
                ConfInstMgr.getInstance().getCurrentConfInst().getUserById(ccMessage.speakerId)
            if (cmmUser != null) {
                avatarView.show(
                    AvatarView.Params(0, true)
                        .setNameAndId(cmmUser.screenName, cmmUser.userZoomID)
                        .setLocalPath(cmmUser.localPicPath)
                )
            } else {
                avatarView.show(AvatarView.Params(0, true))
            }

        }

        /**
         * Two messages share a group only when their speaker ids match. For a speaker flagged
         * isSZRUser, the message API must also place both ids in one message group. For example,
         * speaker 5 followed by speaker 5 gives true for an ordinary user, and speaker 5 followed
         * by speaker 7 always gives false.
         */
        private fun isSameSpeakerGroup(lastMessage: ConfAppProtos.CCMessage, newMessage: ConfAppProtos.CCMessage): Boolean {
            return if (lastMessage.speakerId != newMessage.speakerId) {
                false
            } else if (isSzrSpeaker(newMessage)) {
                isSameMessage(lastMessage.id, newMessage.id)
            } else {
                true
            }
        }

        /**
         * Uses the main conference instance, and treats a speaker not found there as not flagged.
         */
        private fun isSzrSpeaker(ccMessage: ConfAppProtos.CCMessage): Boolean {
            val cmmUser =
                ConfInstMgr.getInstance().getMainConfInst().getUserById(ccMessage.speakerId)
            return cmmUser?.isSZRUser ?: false
        }

        /**
         * Asks the SDK message API whether both ids fall in one group, using the conference
         * context for the current instance's type.
         */
        private fun isSameMessage(msgId1: String, msgId2: String): Boolean {
            val messageActionModel =
                MeetingSdkProvider.getMeetingSdk().getUniversalUiApi().getMessageApi()
            val confinstType =
                ConfInstMgr.getInstance().getCurrentConfInst().confinstType
            val msgCtx = MeetingSdkProvider.getMeetingSdk().getConfApi().getConfContext(confinstType, 65535)
            return messageActionModel.isSameMessageGroup(
                msgCtx,
                msgId1,
                msgId2
            )
        }

        /**
         * Sets every property this bind can change (visibility, text color, direction, gravity)
         * because holders are recycled. Otherwise a previous row's state would carry over.
         */
        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            val message = messages[position]
            val avatarView = holder.avatarView
            // Visible by default; bindAvatar sets it to GONE for grouped rows.
            avatarView.visibility = View.VISIBLE
            // Default text color, replaced below when the message's language matches the selected
            // one.
            holder.messageText.setTextColor(Color.parseColor("#F7F9FA"))
            var messageLanguage = message.language
            // 400 falls back to the audio language
            if (messageLanguage == 400L) {
                messageLanguage = message.audioLanguage
            }

            // A text direction of 0 gives left-to-right text with left gravity. Any other value
            // gives right-to-left text with right gravity.
            if (CaptionLanguageHelper.getTextDirection(messageLanguage) == 0) {
                holder.messageText.textDirection = View.TEXT_DIRECTION_LTR
                holder.messageText.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            } else {
                holder.messageText.textDirection = View.TEXT_DIRECTION_RTL
                holder.messageText.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            }

            val cmmUser = ConfInstMgr.getInstance().getMainConfInst().getUserById(message.speakerId)
            // The first row has no row above it, so it always starts a group and shows its avatar.
            val isSameUser = if (position < 1) {
                false
            } else {
                // Grouping compares each row only with the row directly above it.
                val lastMessage = messages[position - 1]
                isSameSpeakerGroup(lastMessage, message)
            }

            bindAvatar(holder.avatarView, message, isSameUser)
            // Highlights rows whose resolved language equals the selected caption language. The
            // Long language is compared by its Int value.
            if (messageLanguage.toInt() == CaptionLanguageHelper.getSelectedLanguage()) {
                holder.messageText.setTextColor(Color.parseColor("#FFDE95"))
            }
            holder.messageText.text = ZoomStringUtils.safeString(message.content)
            // The avatar flag is the inverse of grouping, so only the first row of a group names
            // its speaker in the description.
            holder.updateContentDescription(
                !isSameUser,
                cmmUser?.screenName,
                ZoomStringUtils.safeString(message.content)
            )
        }
    }

    /**
     * Rows are matched by message id and compared by content, so a message whose text grows keeps
     * its row and is rebound.
     */
    class MessageDiffCallback(
        private val oldList: ArrayList<ConfAppProtos.CCMessage>,
        private val newList: ArrayList<ConfAppProtos.CCMessage>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].id == newList[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].content == newList[newItemPosition].content
        }

        /**
         * Always returns true, so every change reaches onBindViewHolder with a payload, which the
         * payload overload treats as a full rebind. A non-empty payload also lets the default item
         * animator reuse the same holder.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            return true
        }
    }

    /**
     * Builds a new callback on each call, and onGetTopbarView calls this every time. Action 10
     * slides settings in and 11 slides them out. Action 9 forwards the main action, then refreshes
     * the toolbar and applies the current UI state. Any other action is ignored.
     */
    private fun addBottomSheetTopbarCallback() {
        mIMultitaskingTopbarCallback = IMultitaskingTopbarCallback { action ->
            ZoomLog.d(TAG, "action from callback %s", action)
            when (action) {
                10 -> {
                    addSettingsFragmentInView()
                    viewModel?.onSettingsShown()
                }

                11 -> {
                    removeSettingsFragmentInView()
                    viewModel?.onSettingsHidden()
                }

                9 -> {
                    viewModel?.onMainActionClicked()
                    // After the main action, the current state is read back from the view model
                    // and applied at once, without waiting for the collector.
                    refreshToolBar()
                    updateUi(viewModel?.getUiState()?.value)
                }

                else -> {}
            }
        }
    }

    /**
     * The container is made visible before the slide-in starts, so the animation has a visible
     * view to move.
     */
    private fun addSettingsFragmentInView() {
        binding.settingsFragmentContainer.visibility = View.VISIBLE
        val slideInAnimation =
            AnimationUtils.loadAnimation(this.context, R.anim.zm_slide_in_right_short)
        binding.settingsFragmentContainer.startAnimation(slideInAnimation)
    }

    /**
     * Closes the shared multitask sheet through the meeting service only when the view model
     * reports it is hosted there. It then removes the fragment registered under TAG, using the
     * bottom animations, and starts no transaction if nothing is found under that tag.
     */
    private fun hide() {
        ZoomLog.d(TAG, "hide: ")
        TraceUtils.trace("hide ")
        if (viewModel?.isInMultitaskBottomSheet() == true) {
            ZmBridge.getInstance().getService(IZmMeetingService::class.java)?.closeMultitaskingBottomSheet()
        }

        activity?.let { activity ->
            val bottomSheetFragment =
                activity.supportFragmentManager?.findFragmentByTag(TAG)
            bottomSheetFragment?.let {
                this@ZmCaptionMultitaskBottomSheet.activity?.startSafeTransaction {
                    // Lets the fragment manager reorder and merge the operations in this
                    // transaction.
                    setReorderingAllowed(true)
                    setCustomAnimations(
                        R.anim.zm_bottom_in,
                        R.anim.zm_bottom_out,
                        R.anim.zm_bottom_in,
                        R.anim.zm_bottom_out
                    )
                    remove(it)
                }
            }
        }
    }

    /**
     * Called with every UI state. On true, it hides the host container and reports that to the
     * view model; on false, it does nothing.
     */
    private fun needHideMultitask(hideMultitask: Boolean) {
        if (hideMultitask) {
            mIMultitaskingContentContainerCallback?.hideContainer()
            viewModel?.onMultitaskHidden()
        }
    }

    private fun onGetTitle(): Int {
        val title = R.string.zm_btn_captions_378194
        viewModel
        return title
    }

    /**
     * Refreshes only when both the chat helper service and the activity are present; otherwise
     * nothing happens.
     */
    private fun refreshToolBar() {
        val activity = this.activity
        val chatHelper = ZmBridge.getInstance().getService(INewMeetingChatHelper::class.java)
        if (chatHelper != null && activity != null) {
            chatHelper.refreshToolBar(activity)
        }
    }

    /**
     * The container stays visible while the slide-out plays and becomes GONE only in
     * onAnimationEnd, so the animation can be seen.
     */
    private fun removeSettingsFragmentInView() {
        val slidOutAnimation =
            AnimationUtils.loadAnimation(this.context, R.anim.zm_slide_out_right_short)
        slidOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                binding.settingsFragmentContainer.visibility = View.GONE
            }

        })
        binding.settingsFragmentContainer.startAnimation(slidOutAnimation)
    }

    /**
     * Normal mode applies when the state is neither setup mode nor settings-required. It exposes
     * the list to accessibility, hides the settings pane and shows only the settings button. Every
     * other state shows the pane, shows back while settings are open and close while they are not,
     * and hides the list from accessibility. A null topbar skips the button updates, but the pane
     * and the list are still updated.
     */
    fun updateTopbarBtnVisibility(state: ZmCaptionUiState) {
        if (!state.isSetupMode() && !state.isSettingsRequired()) {
            binding.captionRecyclerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            binding.settingsFragmentContainer.visibility = View.INVISIBLE
            mCaptionMultitaskTopbar?.setSetupMode(false)
            mCaptionMultitaskTopbar?.setBackBtnVisible(false)
            mCaptionMultitaskTopbar?.setCloseBtnVisible(false)
            mCaptionMultitaskTopbar?.setSettingsBtnVisible(true)
        } else {
            with(state) {
                mCaptionMultitaskTopbar?.setBackBtnVisible(isSettingsShown())
                mCaptionMultitaskTopbar?.setCloseBtnVisible(!isSettingsShown())
                mCaptionMultitaskTopbar?.setSettingsBtnVisible(false)
                binding.settingsFragmentContainer.visibility = View.VISIBLE
                mCaptionMultitaskTopbar?.setSetupMode(true)
                binding.captionRecyclerView
                    .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
                // Clears accessibility focus so a screen reader does not stay on a row that is now
                // hidden.
                binding.captionRecyclerView.performAccessibilityAction(
                    AccessibilityNodeInfo.ACTION_CLEAR_FOCUS,
                    null
                )
            }
            // Focus moves to the topbar only in setup or settings mode, and only when the view
            // model asks for it.
            if (viewModel?.needTopbarAccessibilityFocus() == true) {
                mCaptionMultitaskTopbar?.requestAccessibilityFocus()
            }
        }
    }

    override fun notifyContainerStateChanged(screenState: ZmMultitaskingContainerStateEnum?) {
        //Container state has changed
        // A hidden container also hides settings, so the view model does not keep reporting them
        // as shown.
        if (screenState == ZmMultitaskingContainerStateEnum.HIDDEN) {
            viewModel?.onSettingsHidden()
        }
    }

    /**
     * Consumes back only while the fragment is added and one is registered under TAG; it then
     * calls hide and returns true. Otherwise it returns false, so the activity handles back.
     */
    override fun onBackPressed(): Boolean {
        return if (isAdded) {
            val fragment: Fragment? =
                activity?.supportFragmentManager?.findFragmentByTag(TAG)
            if (fragment != null) {
                this.hide()
                true
            } else {
                false
            }
        } else false
    }

    /**
     * Binding, adapter and layout manager are all set here, before onViewCreated registers the
     * scroll listener and observers that read them. refreshMessages also runs again on each start.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = ZmCaptionsDisplayFragmentBinding.inflate(inflater, container, false)
        viewModel?.refreshMessages()
        mAdapter = CaptionMessageAdapter()
        binding.captionRecyclerView.adapter = mAdapter
        val layoutManager = LinearLayoutManager(context)
        binding.captionRecyclerView.layoutManager = layoutManager
        return binding.root
    }

    /**
     * Drops the topbar along with the view, so a later onGetTopbarView builds a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mCaptionMultitaskTopbar = null
    }

    /**
     * Reuses the topbar while it exists but always installs a fresh callback on it.
     */
    override fun onGetTopbarView(context: Context): IMultitaskingTopbar? {
        if (mCaptionMultitaskTopbar == null) {
            mCaptionMultitaskTopbar = ZmImproveCaptionMultitaskTopbar(context)
        }

        addBottomSheetTopbarCallback()
        mCaptionMultitaskTopbar?.setTopbarCallback(mIMultitaskingTopbarCallback)

        return mCaptionMultitaskTopbar
    }

    override fun onKeyboardClosed() {
    }

    override fun onKeyboardOpen() {
    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * Tells the host the content resumed, then jumps to the newest message.
     */
    override fun onResume() {
        super.onResume()
        mIMultitaskingContentContainerCallback?.onContentResumed()

        binding.captionRecyclerView.scrollToPosition(mAdapter.itemCount - 1)
    }

    override fun onSearchRequested(): Boolean {
        return false
    }

    override fun onSofKeyboardOpen() {
    }

    override fun onSoftKeyboardClosed() {
    }

    override fun onTipLayerTouched(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Everything below runs only while the fragment is attached to an activity.
        if (activity != null) {
            ZoomLog.d(TAG, "onViewCreated: viewModel=$viewModel")
            activity?.let {
                it.supportFragmentManager.run {
                    // Puts a settings fragment in the settings container and records the
                    // transaction on the back stack under this name. commitAllowingStateLoss lets
                    // it commit even after state has been saved.
                    val fragmentTrans: FragmentTransaction = beginTransaction()
                    fragmentTrans.addToBackStack("ZmCaptionsSettingFragment")

                    fragmentTrans.replace(
                        binding.settingsFragmentContainer.id,
                        ZmCaptionsSettingFragment()
                    )
                    fragmentTrans.commitAllowingStateLoss()
                }
            }

            // Marks the list as at the end when the last visible row is within 3 of the item
            // count. With 20 items, a last visible position of 17 gives 3, which counts as the
            // end; 16 gives 4, which does not. The message observer uses this flag to decide
            // whether to auto-scroll.
            binding.captionRecyclerView.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager =
                        recyclerView.layoutManager as? LinearLayoutManager ?: return

                    val lastVisibleItemPos = layoutManager.findLastVisibleItemPosition()
                    val isScrollToEnd = layoutManager.itemCount - lastVisibleItemPos <= 3

                    viewModel?.setScrolledToEnd(isScrollToEnd)
                }

            })

            // Reads the state directly so the view matches it before the collector starts.
            val uiState = viewModel?.getUiState()?.value

            // Slides settings back in if the view model still reports them as shown, except in
            // setup mode, where updateTopbarBtnVisibility shows the container itself.
            if (uiState?.isSettingsShown() == true && !uiState.isSetupMode()) {
                addSettingsFragmentInView()
                viewModel?.onSettingsShown()
            }

            updateUi(uiState)

            // repeatOnLifecycle runs the block each time the view reaches STARTED and cancels it
            // on stop.
            getViewLifecycleOwnerOrNull()?.lifecycleScope?.launch {
                getViewLifecycleOwnerOrNull()?.lifecycle?.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    viewModel?.refreshMessages()
                    // The previous start's observer goes first, so each update is handled once.
                    viewModel?.getCaptionMessages()?.removeObservers(viewLifecycleOwner)
                    // Scrolls to the newest row only when the list was already near the end, so
                    // scrolling back through older captions is not interrupted.
                    viewModel?.getCaptionMessages()?.observe(viewLifecycleOwner) { messages ->
                        mAdapter.submitMessages(messages)
                        if (viewModel?.isScrolledToEnd() == true) {
                            binding.captionRecyclerView.scrollToPosition(messages.size - 1)
                        }
                    }

                    // collect suspends for as long as the view stays started, so it is the last
                    // step in the block. It is cancelled on stop and starts again on the next
                    // start.
                    viewModel?.getUiState()?.collect {
                        it.let { updateUi(it) }
                    }
                }
            }
        }
    }

    /**
     * A null state is ignored. The topbar and list are updated first, then the hide flag is
     * applied.
     */
    internal fun updateUi(state: ZmCaptionUiState?) {
        if (state == null) return
        updateTopbarBtnVisibility(state)
        needHideMultitask(state.needHideMultitask())

    }

    /**
     * Stored for hideContainer and onContentResumed; it may be null.
     */
    override fun setCallback(callback: IMultitaskingContentContainerCallback?) {
        mIMultitaskingContentContainerCallback = callback
    }
}
