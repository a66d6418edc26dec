package us.zoom.module.api.chat

import androidx.fragment.app.FragmentActivity

/** The meeting chat module, as other modules reach it through the bridge. */
interface INewMeetingChatHelper {
    /** Brings the meeting toolbar of [activity] up to date. */
    fun refreshToolBar(activity: FragmentActivity)
}
