/*
 * A content receives the container's state, possibly null, and a callback, and returns its top bar
 * or null.
 */
package us.zoom.uicommon.interfaces

import android.content.Context
import us.zoom.uicommon.model.ZmMultitaskingContainerStateEnum

/** A screen that the meeting's multitasking container shows with a top bar of its own. */
interface IMultitaskingContent {
    fun notifyContainerStateChanged(screenState: ZmMultitaskingContainerStateEnum?)

    fun onGetTopbarView(context: Context): IMultitaskingTopbar?

    fun setCallback(callback: IMultitaskingContentContainerCallback?)
}
