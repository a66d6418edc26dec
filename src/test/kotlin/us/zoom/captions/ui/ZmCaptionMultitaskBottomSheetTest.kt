/*
 * Exercises the caption bottom sheet against in-memory conference state. Setup clears ConfInstMgr,
 * registers two users (the second flagged true), fills the caption languages and shows the sheet
 * in a fresh container. Tests push messages through confInst.addCaptionMessage, advance the main
 * looper by a second with idle() and read the rows back as view holders, the layout manager or the
 * shared view model. Teardown unregisters any IZmMeetingService a test registered on ZmBridge, so
 * a stub cannot reach later tests.
 */
package us.zoom.captions.ui

import android.graphics.Color
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.zipow.videobox.SimpleActivity
import com.zipow.videobox.confapp.CmmUser
import com.zipow.videobox.confapp.ConfAppProtos.CCMessage
import com.zipow.videobox.conference.helper.CaptionLanguageHelper
import com.zipow.videobox.conference.module.confinst.ConfInstMgr
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import us.zoom.bridge.ZmBridge
import us.zoom.captions.ZmCaptionServiceImpl
import us.zoom.module.api.meeting.IZmMeetingService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ZmCaptionMultitaskBottomSheetTest {
    /**
     * Looked up on every use, so it always reaches the current main instance.
     */
    private val confInst get() = ConfInstMgr.getInstance().getMainConfInst()
    private lateinit var activity: SimpleActivity
    private lateinit var sheet: ZmCaptionMultitaskBottomSheet

    @Before
    fun showSheet() {
        // ConfInstMgr and CaptionLanguageHelper are singletons, so setup resets them before each
        // test.
        ConfInstMgr.getInstance().clear()
        CaptionLanguageHelper.languages.putAll(mapOf(0 to "en", 1 to "ar"))
        CaptionLanguageHelper.setSelectedLanguage(0)
        confInst.addUser(CmmUser(1, "Ann Lee", "ann", null, false))
        confInst.addUser(CmmUser(2, "Room Four", "room", null, true))
        activity = Robolectric.buildActivity(SimpleActivity::class.java).setup().get()
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        ZmCaptionMultitaskBottomSheet.showCaptionFragment(activity, container.id)
        // Lets the fragment transaction commit, so the sheet can be found by TAG.
        idle()
        sheet = activity.supportFragmentManager.findFragmentByTag(TAG) as ZmCaptionMultitaskBottomSheet
    }

    @After
    fun unregister() = ZmBridge.getInstance().register(IZmMeetingService::class.java, null)

    @Test
    fun engineMessagesShowInOrderGroupedByGroupAndHighlighted() {
        confInst.addCaptionMessage(CCMessage("1", 1, "Hello", 0, 0))
        confInst.addCaptionMessage(CCMessage("2", 1, "again", 1, 1))
        confInst.addCaptionMessage(CCMessage("3", 2, "in the room", 0, 0), "a")
        confInst.addCaptionMessage(CCMessage("4", 2, "same person", 0, 0), "a")
        confInst.addCaptionMessage(CCMessage("5", 2, "someone else", 0, 0), "b")
        confInst.addCaptionMessage(CCMessage("6", 1, "heard", 400, 1))
        idle()

        val rows = (0 until 6).map { row(it) }
        assertEquals(listOf("Hello", "again", "in the room", "same person", "someone else", "heard"),
            rows.map { it.messageText.text.toString() })
        assertEquals(listOf(true, false, true, false, true, true), rows.map { it.avatarView.visibility == View.VISIBLE })
        assertEquals("AL", rows[0].avatarView.text.toString())
        // Only a row that shows an avatar prefixes the speaker's name in its content description.
        assertEquals("Ann Lee: Hello", rows[0].itemView.contentDescription)
        assertEquals("again", rows[1].itemView.contentDescription)
        assertEquals(listOf(true, false, true, true, true, false),
            rows.map { it.messageText.currentTextColor == Color.parseColor("#FFDE95") })
        assertEquals(listOf(Gravity.LEFT, Gravity.RIGHT, Gravity.LEFT, Gravity.LEFT, Gravity.LEFT, Gravity.RIGHT),
            rows.map { it.messageText.gravity and Gravity.HORIZONTAL_GRAVITY_MASK })
    }

    @Test
    fun aRowReboundForASpeakerNoLongerHereDropsThePreviousAvatar() {
        confInst.addCaptionMessage(CCMessage("1", 1, "Hello", 0, 0))
        confInst.addCaptionMessage(CCMessage("2", 9, "from someone who left", 0, 0))
        idle()
        val recycled = row(0)
        sheet.mAdapter.onBindViewHolder(recycled, 1)
        assertEquals(View.VISIBLE, recycled.avatarView.visibility)
        assertEquals("", recycled.avatarView.text.toString())
    }

    @Test
    fun newMessageIsAppendedAndScrolledToOnlyAtTheEnd() {
        // Thirty messages alternating between users 1 and 2; while the list sits at its end, the
        // last row, 29, is visible.
        repeat(30) { confInst.addCaptionMessage(CCMessage("m$it", 1L + it % 2, "line $it", 0, 0)) }
        idle()
        assertEquals(29, layoutManager().findLastVisibleItemPosition())

        // Appended at the end while the list sits there, so the list scrolls to the new row, 30.
        confInst.addCaptionMessage(CCMessage("new", 1, "newest", 0, 0))
        idle()
        assertEquals(31, sheet.mAdapter.itemCount)
        assertEquals(30, layoutManager().findLastVisibleItemPosition())
        assertEquals("newest", row(30).messageText.text.toString())

        // Once the user has scrolled away from the end, a new message is still appended, but the
        // list stays at the top.
        sheet.binding.captionRecyclerView.scrollToPosition(0)
        idle()
        confInst.addCaptionMessage(CCMessage("later", 1, "later", 0, 0))
        idle()
        assertEquals(32, sheet.mAdapter.itemCount)
        assertEquals(0, layoutManager().findFirstVisibleItemPosition())
    }

    @Test
    fun topbarActionsShowAndHideTheSettingsPane() {
        // The topbar comes from the sheet itself; its settings and back buttons swap their
        // visibility with the pane.
        val topbar = sheet.onGetTopbarView(activity) as ZmImproveCaptionMultitaskTopbar
        val pane = sheet.binding.settingsFragmentContainer
        assertFalse(pane.visibility == View.VISIBLE)

        topbar.settingsBtn.performClick() // action 10
        idle()
        assertEquals(View.VISIBLE, pane.visibility)
        assertTrue(pane.childCount > 0)
        assertTrue(viewModel().getUiState().value.isSettingsShown())
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(topbar.backBtn.visibility, topbar.settingsBtn.visibility))

        topbar.backBtn.performClick() // action 11
        idle()
        assertFalse(pane.visibility == View.VISIBLE)
        assertFalse(viewModel().getUiState().value.isSettingsShown())
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(topbar.backBtn.visibility, topbar.settingsBtn.visibility))
    }

    @Test
    fun backClosesTheMultitaskSheetAndRemovesTheCaptions() {
        var closed = false
        ZmBridge.getInstance().register(IZmMeetingService::class.java, object : IZmMeetingService {
            override fun closeMultitaskingBottomSheet() {
                closed = true
            }
        })
        viewModel().inMultitaskBottomSheet = true

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(closed)
        assertNull(activity.supportFragmentManager.findFragmentByTag(TAG))
        assertFalse(activity.isFinishing)
    }

    /**
     * idleFor also runs tasks posted with a delay of up to one second, not just those due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so the cast
     * throws; callers ask only for rows on screen.
     */
    private fun row(position: Int) = sheet.binding.captionRecyclerView.findViewHolderForAdapterPosition(position)
        as ZmCaptionMultitaskBottomSheet.CaptionMessageAdapter.MessageViewHolder

    private fun layoutManager() = sheet.binding.captionRecyclerView.layoutManager as LinearLayoutManager

    /**
     * Scoped to the activity, so every call returns the same view model instance from this
     * factory.
     */
    private fun viewModel() = ViewModelProvider(
        activity, ZmCaptionServiceImpl.getInstance().captionDIContainer.provideMultitaskViewModelFactory()
    )[ZmCaptionMultitaskViewModel::class.java]

    private companion object {
        const val TAG = "ZmCaptionMultitaskBottomSheet"
    }
}
