/*
 * Tests how meeting disclaimers and reminders travel from engine events to UI and back. Events
 * enter through SDKCustomEventHandler and SDKConfUIEventHandler, DisclaimerDialogManager shows
 * them, and ReminderHelperImpl hands each one to the callback set in setUp as a content and
 * handler pair. Tests answer through the handler or the UI's own buttons. They then check the
 * reports the engine helper records, whether the fake in-meeting service left the meeting, and
 * whether the UI closed. The manager's listeners are registered before each test, and teardown
 * unregisters them and calls DisclaimerDialogHelper.init.
 */
package us.zoom.internal

import android.content.ContextWrapper
import android.os.Looper
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import com.zipow.videobox.confapp.CmmConfContext
import com.zipow.videobox.confapp.ConfAppProtos
import com.zipow.videobox.confapp.CustomizeInfo
import com.zipow.videobox.conference.module.confinst.ConfInstManager
import com.zipow.videobox.dialog.customizedDisclaimer.ZmLiveStreamReminderWebViewDialog
import com.zipow.videobox.fragment.PrivacyDisclaimerFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import us.zoom.internal.event.SDKConfUIEventHandler
import us.zoom.internal.event.SDKCustomEventHandler
import us.zoom.internal.helper.DisclaimerDialogHelper
import us.zoom.internal.impl.ConfSdkHolder
import us.zoom.internal.jni.helper.ZoomMeetingSDKReminderHelper
import us.zoom.meeting.advisory.fragment.AdvisoryMessageDisplayFragment
import us.zoom.sdk.IReminderHelper.IReminderContent
import us.zoom.sdk.IReminderHelper.IReminderHandler
import us.zoom.sdk.IReminderHelper.ReminderType
import us.zoom.sdk.InMeetingService
import us.zoom.sdk.MobileRTCSDKError.SDKERR_SUCCESS
import us.zoom.sdk.MobileRTCSDKError.SDKERR_WRONG_USAGE
import us.zoom.sdk.ZoomSDK
import us.zoom.uicommon.dialog.ZoomAlertDialog

@RunWith(RobolectricTestRunner::class)
class DisclaimerReminderTest {
    private val manager = DisclaimerDialogManager.getInstance()
    private val engine = ZoomMeetingSDKReminderHelper.getInstance()
    /**
     * Every reminder the helper raised, in the order raised.
     */
    private val events = mutableListOf<Pair<IReminderContent, IReminderHandler>>()
    /**
     * Installed as the SDK's in-meeting service; its leftMeeting flag records whether an answer
     * made the user leave.
     */
    private val service = InMeetingService()

    @Before fun setUp() {
        // The holder must be initialised before reminderHelper is read; reset and the cleared
        // reports drop state left by earlier tests, since these are singletons.
        ConfSdkHolder.getInstance().init(RuntimeEnvironment.getApplication())
        val helper = ConfSdkHolder.getInstance().reminderHelper as ReminderHelperImpl
        helper.reset()
        helper.setEvent { content, handler -> events += content to handler }
        engine.reports.clear()
        ZoomSDK.getInstance().inMeetingService = service
        // No conference context by default; only the banner test installs one.
        ConfInstManager.getInstance().mainConfInst.confContext = null
        manager.registerListeners()
    }

    @After fun tearDown() {
        manager.unregisterListeners()
        DisclaimerDialogHelper.init() // closes what this test left open, while its windows exist
    }

    private fun activityOnTop() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A common disclaimer with the given id and otherwise fixed fields.
     */
    private fun common(id: String) = ConfAppProtos.CommonDisclaimerReceivedProto(
        ConfAppProtos.CmmDisclaimerInfo(id, true, 0, "Account terms", "Agree", "", "Terms of the account"))

    /** The report's name and answer; its display time lies between the two given seconds. */
    private fun assertReport(expected: String, from: Long, to: Long, index: Int = 0) {
        // A report reads "name answer seconds" with optional further fields; the seconds are
        // removed before comparing, so "recordDisclaimer true 123" compares as "recordDisclaimer
        // true".
        val parts = engine.reports[index].split(" ")
        assertEquals(expected, (parts.take(2) + parts.drop(3)).joinToString(" "))
        assertTrue(parts[2].toLong() in from..to)
    }

    @Test fun engineEventShowsDialogAndAcceptClicksItOnce() {
        activityOnTop()
        // Bracketing the event in epoch seconds bounds the display time the report must carry.
        val from = System.currentTimeMillis() / 1000
        SDKCustomEventHandler.getInstance().onRecordingDisclaimer()
        val to = System.currentTimeMillis() / 1000
        val dialog = ShadowDialog.getLatestDialog() as ZoomAlertDialog
        assertTrue(dialog.isShowing)
        val (content, handler) = events.single()
        assertEquals(ReminderType.TYPE_RECORD_DISCLAIMER, content.type)
        assertEquals("Recording", content.title)
        assertEquals("The host records this meeting. Staying means you agree to it.", content.content)

        assertEquals(SDKERR_SUCCESS, handler.accept())
        idle()
        assertFalse(dialog.isShowing)
        assertReport("recordDisclaimer true", from, to)
        // A handler answers only once: the second accept returns SDKERR_WRONG_USAGE and adds no
        // report.
        assertEquals(SDKERR_WRONG_USAGE, handler.accept())
        assertEquals(1, engine.reports.size)
    }

    @Test fun commonDisclaimerShowsOncePerIdAndDeclineLeaves() {
        activityOnTop()
        SDKConfUIEventHandler.getInstance().onCommonDiclaimerReceived(common("d1"))
        // A repeated id raises no second event.
        SDKConfUIEventHandler.getInstance().onCommonDiclaimerReceived(common("d1"))
        val (content, handler) = events.single()
        assertEquals(ReminderType.TYPE_COMMON_DISCLAIMER, content.type)

        // Declining makes the user leave the meeting, and the report carries the answer false, the
        // seconds and the id.
        assertEquals(SDKERR_SUCCESS, handler.decline())
        idle()
        assertTrue(service.leftMeeting)
        assertTrue(engine.reports.single().matches(Regex("commonDisclaimer false \\d+ d1")))
    }

    @Test fun withoutContextEventsWaitForAttachAndShowOnce() {
        manager.onContextAttached(ContextWrapper(null)) // a context that is gone
        // These events queue until a usable context attaches; attaching twice still raises each
        // only once, in the order archive, query, connector, common rather than the order they
        // arrived.
        SDKCustomEventHandler.getInstance().onArchiveDisclaimer()
        SDKCustomEventHandler.getInstance().onJoinMeetingConnectorDisclaimer()
        SDKCustomEventHandler.getInstance().onQueryDisclaimer()
        SDKConfUIEventHandler.getInstance().onCommonDiclaimerReceived(common("d2"))
        assertTrue(events.isEmpty())

        val activity = activityOnTop()
        manager.onContextAttached(activity)
        manager.onContextAttached(activity)
        assertEquals(listOf(ReminderType.TYPE_ARCHIVE_DISCLAIMER, ReminderType.TYPE_QUERY_DISCLAIMER,
            ReminderType.TYPE_JOIN_MEETING_CONNECTOR_AS_GUEST_REMINDER, ReminderType.TYPE_COMMON_DISCLAIMER), events.map { it.first.type })
    }

    @Test fun privacyDisclaimerAndLiveStreamDialogAnswerThroughTheirButtons() {
        val helper = ConfSdkHolder.getInstance().reminderHelper as ReminderHelperImpl
        // Runs once accepting and once declining, each time with a fresh activity and screens.
        for (accepted in listOf(true, false)) {
            val activity = activityOnTop()
            val privacy = PrivacyDisclaimerFragment()
            activity.supportFragmentManager.beginTransaction()
                .add(android.R.id.content, privacy, PrivacyDisclaimerFragment::class.java.name).commitNow()
            helper.showActivityReminder(1, activity, CustomizeInfo("Join meeting", "Meeting terms"))
            val stream = ZmLiveStreamReminderWebViewDialog().apply { showNow(activity.supportFragmentManager, null) }
            helper.showFragmentReminderWithTitle(4, stream, "Live stream", "stream-1")
            // zip pairs each screen with the event it raised, first privacy, then live stream.
            for ((screen, event) in listOf(privacy, stream).zip(events)) {
                // Reset before each answer, so the flag reflects that answer alone.
                service.leftMeeting = false
                assertEquals(SDKERR_SUCCESS, if (accepted) event.second.accept() else event.second.decline())
                idle()
                assertFalse(screen.isAdded)
                assertEquals(!accepted, service.leftMeeting)
            }
            // Dropping each report's last space-separated field leaves the name and the answer.
            assertEquals(listOf("startOrJoinMeeting $accepted", "liveStreamDisclaimer $accepted"), engine.reports.map { it.substringBeforeLast(' ') })
            events.clear()
            engine.reports.clear()
        }
    }

    @Test fun unregisterClearsPendingAndSeenIds() {
        // Events pending when the listeners are unregistered, and the ids already seen, are both
        // dropped: a later attach raises nothing, and "d3" is raised again.
        SDKCustomEventHandler.getInstance().onArchiveDisclaimer()
        SDKConfUIEventHandler.getInstance().onCommonDiclaimerReceived(common("d3"))
        manager.unregisterListeners()
        // Arrives while unregistered, so it is never queued.
        SDKCustomEventHandler.getInstance().onRecordingDisclaimer()
        manager.registerListeners()
        val activity = activityOnTop()
        manager.onContextAttached(activity)
        assertTrue(events.isEmpty())

        SDKConfUIEventHandler.getInstance().onCommonDiclaimerReceived(common("d3"))
        assertEquals(ReminderType.TYPE_COMMON_DISCLAIMER, events.single().first.type)

        // without an in-meeting service the other listeners still go
        events.clear()
        // With no in-meeting service installed, attaching afterwards also raises nothing for "d4".
        ZoomSDK.getInstance().inMeetingService = null
        manager.unregisterListeners()
        SDKConfUIEventHandler.getInstance().onCommonDiclaimerReceived(common("d4"))
        manager.onContextAttached(activity)
        assertTrue(events.isEmpty())
    }

    @Test fun aMultiDisclaimerShownAgainInAFragmentIsAnsweredThere() {
        val helper = ConfSdkHolder.getInstance().reminderHelper as ReminderHelperImpl
        // After a popup reminder is shown, showing the multi reminder in a fragment makes the
        // latest event's content carry that fragment as its ui.
        helper.showPopupReminder(14, listOf(), "Recording", "", PopupWindow(RuntimeEnvironment.getApplication()), true, emptySet())
        val fragment = AdvisoryMessageDisplayFragment()
        helper.showMultiReminder(fragment, emptyList(), "Recording", "")
        assertSame(fragment, (events.last().first as ReminderContent<*>).ui)
    }

    @Test fun uncustomizedRecordingReminderGoesToTheBannerWhoseOkConfirms() {
        // A conference context plus hideFeatureDisclaimersAllowed routes the recording reminder
        // into a multi-disclaimer banner holding only that type.
        ConfInstManager.getInstance().mainConfInst.confContext = CmmConfContext()
        engine.hideFeatureDisclaimersAllowed = true
        activityOnTop()
        SDKCustomEventHandler.getInstance().onRecordingReminder()
        val (content, handler) = events.single()
        assertEquals(ReminderType.TYPE_MULTI_DISCLAIMER, content.type)
        assertEquals(listOf(ReminderType.TYPE_RECORD_REMINDER), (content as ReminderContent<*>).multiReminderTypes)
        val banner = content.ui as ReminderPopupWindow
        assertTrue(banner.isShowing)
        assertEquals("Recording", banner.titleView.text.toString())
        // This banner cannot be declined, so decline returns SDKERR_WRONG_USAGE.
        assertEquals(SDKERR_WRONG_USAGE, handler.decline())

        banner.okButton.performClick()
        assertFalse(banner.isShowing)
        SDKCustomEventHandler.getInstance().onRecordingReminder()
        assertTrue(banner.isShowing)
        val (_, again) = events.last()
        // One second earlier covers a banner shown just before a second boundary.
        val from = System.currentTimeMillis() / 1000 - 1
        // After setHideFeatureDisclaimers and accept, a later recording reminder raises no event
        // and the banner stays hidden.
        assertEquals(SDKERR_SUCCESS, again.setHideFeatureDisclaimers())
        assertEquals(SDKERR_SUCCESS, again.accept())
        assertFalse(banner.isShowing)
        assertReport("recordReminder true", from, System.currentTimeMillis() / 1000)

        events.clear()
        SDKCustomEventHandler.getInstance().onRecordingReminder()
        assertTrue(events.isEmpty())
        assertFalse(banner.isShowing)
    }
}
