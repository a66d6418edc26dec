package com.zipow.videobox.conference.module.confinst

import com.zipow.videobox.confapp.CmmUser
import com.zipow.videobox.confapp.ConfAppProtos
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the meeting engine's conference instances (native, not here): the main meeting and
 * e.g. a breakout room, each holding the users and caption messages that the host's part gives it.
 */
class ConfInstMgr private constructor() {
    private val confInsts = HashMap<Int, ConfInst>()
    private val captionListeners = CopyOnWriteArrayList<Runnable>()

    /** Type of the instance the user is in now. */
    var currentConfInstType = MAIN_CONF_INST

    @Synchronized
    fun getConfInst(confinstType: Int): ConfInst = confInsts.getOrPut(confinstType) { ConfInst(confinstType) }

    fun getMainConfInst(): ConfInst = getConfInst(MAIN_CONF_INST)

    fun getCurrentConfInst(): ConfInst = getConfInst(currentConfInstType)

    /** [listener] runs after each caption message of any instance. */
    fun addCaptionListener(listener: Runnable) {
        captionListeners.add(listener)
    }

    fun removeCaptionListener(listener: Runnable) {
        captionListeners.remove(listener)
    }

    /** The meeting ended: its instances, users and messages go. */
    @Synchronized
    fun clear() {
        confInsts.clear()
        currentConfInstType = MAIN_CONF_INST
    }

    inner class ConfInst(val confinstType: Int) {
        private val users = HashMap<Long, CmmUser>()
        private val captionMessages = ArrayList<ConfAppProtos.CCMessage>()
        private val messageGroups = HashMap<String, String>()

        @Synchronized
        fun addUser(user: CmmUser) {
            users[user.nodeId] = user
        }

        @Synchronized
        fun getUserById(userId: Long): CmmUser? = users[userId]

        @Synchronized
        fun getCaptionMessages(): List<ConfAppProtos.CCMessage> = ArrayList(captionMessages)

        /**
         * A caption arrives; one with a known id replaces it (the engine refines a caption while
         * the speaker goes on). [group] is the person that the engine heard within a room's
         * (SZR) audio.
         */
        fun addCaptionMessage(message: ConfAppProtos.CCMessage, group: String? = null) {
            synchronized(this) {
                val index = captionMessages.indexOfFirst { it.id == message.id }
                if (index >= 0) captionMessages[index] = message else captionMessages.add(message)
                if (group != null) messageGroups[message.id] = group
            }
            captionListeners.forEach { it.run() }
        }

        @Synchronized
        fun getMessageGroup(messageId: String): String? = messageGroups[messageId]
    }

    companion object {
        const val MAIN_CONF_INST = 1
        private val instance = ConfInstMgr()

        @JvmStatic
        fun getInstance(): ConfInstMgr = instance
    }
}
