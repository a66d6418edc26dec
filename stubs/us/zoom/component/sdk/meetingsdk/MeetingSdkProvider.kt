package us.zoom.component.sdk.meetingsdk

import com.zipow.videobox.conference.module.confinst.ConfInstMgr

/**
 * Stand-in for the meeting SDK's provider (backed by the native engine, not here): its message and
 * conference APIs answer from the instances of [ConfInstMgr].
 */
object MeetingSdkProvider {
    fun getMeetingSdk(): MeetingSdk = MeetingSdk
}

object MeetingSdk {
    fun getUniversalUiApi(): UniversalUiApi = UniversalUiApi

    fun getConfApi(): ConfApi = ConfApi
}

object UniversalUiApi {
    fun getMessageApi(): MessageApi = MessageApi
}

object MessageApi {
    /** Whether the engine put both messages in one group within [msgCtx]. */
    fun isSameMessageGroup(msgCtx: ConfInstMgr.ConfInst, msgId1: String, msgId2: String): Boolean {
        val group = msgCtx.getMessageGroup(msgId1) ?: return false
        return group == msgCtx.getMessageGroup(msgId2)
    }
}

object ConfApi {
    /** The instance of [confinstType]; [flags] choose what the engine's context carries. */
    fun getConfContext(confinstType: Int, flags: Int): ConfInstMgr.ConfInst =
        ConfInstMgr.getInstance().getConfInst(confinstType)
}
