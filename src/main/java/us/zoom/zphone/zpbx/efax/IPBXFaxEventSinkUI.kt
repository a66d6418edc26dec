/*
 * Receives fax events through protected OnX entry methods and passes each one to every registered
 * listener that implements FaxEventListener. Each entry method wraps a private Impl method in a
 * try/catch. Anything thrown while listeners are being notified goes to the thread's default
 * uncaught exception handler and does not return to the caller. Each Impl method writes a begin
 * and an end log line under TAG, reads the inherited mListenerList, keeps only FaxEventListener
 * instances and calls the matching callback with the arguments unchanged. A single instance is
 * created lazily through getInstance, and nativeInit and nativeUninit wrap two JNI functions that
 * set up and release the native side.
 */
package us.zoom.zphone.zpbx.efax

import us.zoom.core.helper.ZoomLog
import us.zoom.core.interfaces.IListener
import us.zoom.zphone.server.ISIPBaseListenerUI

/**
 * The private constructor leaves getInstance as the only way to get an instance, so all code that
 * registers listeners here shares one mListenerList.
 */
class IPBXFaxEventSinkUI private constructor() : ISIPBaseListenerUI() {
    /**
     * Returns the handle from nativeInitImpl unchanged. No check is made here, so a zero or any
     * other result goes straight back to the caller.
     */
    override fun nativeInit(): Long {
        return nativeInitImpl()
    }

    override fun nativeUninit() {
        // The native side is released only when initialized() reports true, so calling this on an
        // object that is not initialized does nothing.
        if (initialized()) {
            // The handle released is the inherited mNativeHandler. It is set to 0 right after, so
            // the field no longer holds the released value.
            nativeUninitImpl(mNativeHandler)
            mNativeHandler = 0
        }
    }

    /**
     * Entry point for the block-number result. Like every OnX method here, it returns normally
     * even if a listener throws, because the catch below absorbs any Throwable, including Errors.
     */
    protected fun OnBlockFaxNumber(result: Boolean, req: String) {
        try {
            OnBlockFaxNumberImpl(result, req)
        } catch (e: Throwable) {
            // The Throwable goes to the process-wide default handler. Because of the ?. call, if
            // no handler is set the exception is dropped, this method logs nothing, and the caller
            // never sees it.
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            // Thread.currentThread() is passed so the handler reports the thread that was
            // delivering the event.
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    /**
     * Delivers the event to listeners in the order getAll returns them. Example: if the second of
     * three listeners throws, the third is not called, the end line is not logged, and the
     * exception reaches the catch in OnBlockFaxNumber.
     */
    private fun OnBlockFaxNumberImpl(result: Boolean, req: String) {
        // Begin and end lines are written with ZoomLog.e under TAG. A begin line with no matching
        // end line means a listener threw partway through.
        ZoomLog.e(TAG, "OnBlockFaxNumberImpl begin")

        // filterIsInstance with a Class keeps only listeners that implement FaxEventListener.
        // Other IListener types on the same list are skipped without notice. If no listener
        // matches, the event is only logged.
        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                // result and req are forwarded as received. This class gives them no meaning and
                // makes no check on them.
                it.onBlockFaxNumber(result, req)
            }
        ZoomLog.e(TAG, "OnBlockFaxNumberImpl end")
    }

    /**
     * Carries no arguments, so every FaxEventListener gets the same bare notification with nothing
     * to compare against.
     */
    protected fun OnClearAllLocalHistory() {
        try {
            OnClearAllLocalHistoryImpl()
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnClearAllLocalHistoryImpl() {
        ZoomLog.e(TAG, "OnClearAllLocalHistoryImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onClearAllLocalHistory()
            }
        ZoomLog.e(TAG, "OnClearAllLocalHistoryImpl end")
    }

    /**
     * The ByteArray may be null and reaches listeners exactly as received. Nothing here decodes or
     * inspects it.
     */
    protected fun OnCoverTemplatesUpdated(settings: ByteArray?) {
        try {
            OnCoverTemplatesUpdatedImpl(settings)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnCoverTemplatesUpdatedImpl(settings: ByteArray?) {
        ZoomLog.e(TAG, "OnCoverTemplatesUpdatedImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onCoverTemplatesUpdated(settings)
            }
        ZoomLog.e(TAG, "OnCoverTemplatesUpdatedImpl end")
    }

    /**
     * The three arguments pass in the same order to onDeleteFaxDone. softDeletedFax is nullable
     * and reqId is not.
     */
    protected fun OnDeleteFaxDone(
        result: Boolean,
        softDeletedFax: ByteArray?,
        reqId: String
    ) {
        try {
            OnDeleteFaxDoneImpl(result, softDeletedFax, reqId)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    /**
     * softDeletedFax is forwarded as the same reference. Whether it is null has no effect on which
     * listeners are called.
     */
    private fun OnDeleteFaxDoneImpl(
        result: Boolean,
        softDeletedFax: ByteArray?,
        reqId: String
    ) {
        ZoomLog.e(TAG, "OnDeleteFaxDoneImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onDeleteFaxDone(result, softDeletedFax, reqId)
            }
        ZoomLog.e(TAG, "OnDeleteFaxDoneImpl end")
    }

    /**
     * success and localPath are forwarded as a pair. Nothing here checks localPath against
     * success, so an empty path with either value reaches listeners unchanged.
     */
    protected fun OnDownloadItemPreview(faxPtr: ByteArray?, success: Boolean, localPath: String) {
        try {
            OnDownloadItemPreviewImpl(faxPtr, success, localPath)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnDownloadItemPreviewImpl(faxPtr: ByteArray?, success: Boolean, localPath: String) {
        ZoomLog.e(TAG, "OnDownloadItemPreviewImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onDownloadItemPreview(faxPtr, success, localPath)
            }
        ZoomLog.e(TAG, "OnDownloadItemPreviewImpl end")
    }

    /**
     * Carries no count value. Listeners get only the notification.
     */
    protected fun OnDraftCountUpdated() {
        try {
            OnDraftCountUpdatedImpl()
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnDraftCountUpdatedImpl() {
        ZoomLog.e(TAG, "OnDraftCountUpdatedImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onDraftCountUpdated()
            }
        ZoomLog.e(TAG, "OnDraftCountUpdatedImpl end")
    }

    /**
     * Single-argument form of the added event. It reaches only the one-argument onFaxHistoryAdded,
     * so a listener gets one callback per event, not both overloads.
     */
    protected fun OnFaxHistoryAdded(addedFax: ByteArray?) {
        try {
            OnFaxHistoryAddedImpl(addedFax)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnFaxHistoryAddedImpl(addedFax: ByteArray?) {
        ZoomLog.e(TAG, "OnFaxHistoryAddedImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onFaxHistoryAdded(addedFax)
            }
        ZoomLog.e(TAG, "OnFaxHistoryAddedImpl end")
    }

    /**
     * Two-argument overload. It logs the same begin and end text as the one-argument form, so the
     * log alone does not show which overload ran.
     */
    private fun OnFaxHistoryAddedImpl(addedFax: ByteArray?, isNewlyArrived: Boolean) {
        ZoomLog.e(TAG, "OnFaxHistoryAddedImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onFaxHistoryAdded(addedFax, isNewlyArrived)
            }
        ZoomLog.e(TAG, "OnFaxHistoryAddedImpl end")
    }

    /**
     * isNewlyArrived is passed through untouched. The two added-history forms are never merged
     * here; each arrives on its own listener overload.
     */
    protected fun OnFaxHistoryAdded(addedFax: ByteArray?, isNewlyArrived: Boolean) {
        try {
            OnFaxHistoryAddedImpl(addedFax, isNewlyArrived)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    /**
     * A null list and an empty list are both forwarded. The same list reference reaches every
     * listener, with no filtering of ids.
     */
    protected fun OnFaxHistoryDeleted(deletedFaxId: List<String>?) {
        try {
            OnFaxHistoryDeletedImpl(deletedFaxId)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnFaxHistoryDeletedImpl(deletedFaxId: List<String>?) {
        ZoomLog.e(TAG, "OnFaxHistoryDeletedImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onFaxHistoryDeleted(deletedFaxId)
            }
        ZoomLog.e(TAG, "OnFaxHistoryDeletedImpl end")
    }

    /**
     * updatedFax may be null and is forwarded as received to onFaxHistoryUpdated.
     */
    protected fun OnFaxHistoryUpdated(updatedFax: ByteArray?) {
        try {
            OnFaxHistoryUpdatedImpl(updatedFax)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnFaxHistoryUpdatedImpl(updatedFax: ByteArray?) {
        ZoomLog.e(TAG, "OnFaxHistoryUpdatedImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onFaxHistoryUpdated(updatedFax)
            }
        ZoomLog.e(TAG, "OnFaxHistoryUpdatedImpl end")
    }

    /**
     * By default Kotlin checks non-null parameters on entry to a non-private method, before the
     * try starts. A null faxId would therefore throw from this method instead of reaching the
     * default handler.
     */
    protected fun OnFileTransferDownloadTimeout(faxId: String) {
        try {
            OnFileTransferDownloadTimeoutImpl(faxId)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnFileTransferDownloadTimeoutImpl(faxId: String) {
        ZoomLog.e(TAG, "OnFileTransferDownloadTimeoutImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onFileTransferDownloadTimeout(faxId)
            }
        ZoomLog.e(TAG, "OnFileTransferDownloadTimeoutImpl end")
    }

    /**
     * result is passed as received. A false value goes to the same listener method as true, so
     * each listener has to branch on it.
     */
    protected fun OnFileTransferDownloaded(faxId: String, result: Boolean) {
        try {
            OnFileTransferDownloadedImpl(faxId, result)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnFileTransferDownloadedImpl(faxId: String, result: Boolean) {
        ZoomLog.e(TAG, "OnFileTransferDownloadedImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onFileTransferDownloaded(faxId, result)
            }
        ZoomLog.e(TAG, "OnFileTransferDownloadedImpl end")
    }

    /**
     * ratio, completeSize and bitPerSecond are forwarded with no range checks, so zero or negative
     * values reach listeners as they are.
     */
    protected fun OnFileTransferProgress(
        faxId: String,
        ratio: Int,
        completeSize: Int,
        bitPerSecond: Int
    ) {
        try {
            OnFileTransferProgressImpl(faxId, ratio, completeSize, bitPerSecond)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    /**
     * The four values keep their order into onFileTransferProgress. Three of them are Int, so the
     * compiler would not catch two swapped arguments here.
     */
    private fun OnFileTransferProgressImpl(
        faxId: String,
        ratio: Int,
        completeSize: Int,
        bitPerSecond: Int
    ) {
        ZoomLog.e(TAG, "OnFileTransferProgressImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onFileTransferProgress(faxId, ratio, completeSize, bitPerSecond)
            }
        ZoomLog.e(TAG, "OnFileTransferProgressImpl end")
    }

    /**
     * An upload timeout is its own event. It does not trigger OnFileTransferUploaded with a false
     * result.
     */
    protected fun OnFileTransferUploadTimeout(faxId: String) {
        try {
            OnFileTransferUploadTimeoutImpl(faxId)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnFileTransferUploadTimeoutImpl(faxId: String) {
        ZoomLog.e(TAG, "OnFileTransferUploadTimeoutImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onFileTransferUploadTimeout(faxId)
            }
        ZoomLog.e(TAG, "OnFileTransferUploadTimeoutImpl end")
    }

    /**
     * faxId and result reach onFileTransferUploaded in this order. A false result is delivered the
     * same way as true.
     */
    protected fun OnFileTransferUploaded(faxId: String, result: Boolean) {
        try {
            OnFileTransferUploadedImpl(faxId, result)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnFileTransferUploadedImpl(faxId: String, result: Boolean) {
        ZoomLog.e(TAG, "OnFileTransferUploadedImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onFileTransferUploaded(faxId, result)
            }
        ZoomLog.e(TAG, "OnFileTransferUploadedImpl end")
    }

    /**
     * updatedFax may be null even when result is true. The two are forwarded independently.
     */
    protected fun OnFollowupFaxDone(result: Boolean, updatedFax: ByteArray?, reqId: String) {
        try {
            OnFollowupFaxDoneImpl(result, updatedFax, reqId)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnFollowupFaxDoneImpl(result: Boolean, updatedFax: ByteArray?, reqId: String) {
        ZoomLog.e(TAG, "OnFollowupFaxDoneImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onFollowupFaxDone(result, updatedFax, reqId)
            }
        ZoomLog.e(TAG, "OnFollowupFaxDoneImpl end")
    }

    /**
     * Only a Boolean and a request id are delivered. No history data travels with this event.
     */
    protected fun OnQueryFaxHistoryDone(result: Boolean, reqId: String) {
        try {
            OnQueryFaxHistoryDoneImpl(result, reqId)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnQueryFaxHistoryDoneImpl(result: Boolean, reqId: String) {
        ZoomLog.e(TAG, "OnQueryFaxHistoryDoneImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onQueryFaxHistoryDone(result, reqId)
            }
        ZoomLog.e(TAG, "OnQueryFaxHistoryDoneImpl end")
    }

    /**
     * Same argument shape as the follow-up event, but it is routed only to onRecoverFaxDone.
     */
    protected fun OnRecoverFaxDone(result: Boolean, updatedFax: ByteArray?, reqId: String) {
        try {
            OnRecoverFaxDoneImpl(result, updatedFax, reqId)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnRecoverFaxDoneImpl(result: Boolean, updatedFax: ByteArray?, reqId: String) {
        ZoomLog.e(TAG, "OnRecoverFaxDoneImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onRecoverFaxDone(result, updatedFax, reqId)
            }
        ZoomLog.e(TAG, "OnRecoverFaxDoneImpl end")
    }

    /**
     * The request id here is named req, as in the block and unblock events, while other results
     * use reqId. The value is forwarded the same way in both cases.
     */
    protected fun OnResendFaxDone(result: Boolean, req: String) {
        try {
            OnResendFaxDoneImpl(result, req)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnResendFaxDoneImpl(result: Boolean, req: String) {
        ZoomLog.e(TAG, "OnResendFaxDoneImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onResendFaxDone(result, req)
            }
        ZoomLog.e(TAG, "OnResendFaxDoneImpl end")
    }

    /**
     * Unlike the other Done events, this one carries only a nullable ByteArray, with no Boolean or
     * request id.
     */
    protected fun OnSendFaxDone(result: ByteArray?) {
        try {
            OnSendFaxDoneImpl(result)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnSendFaxDoneImpl(result: ByteArray?) {
        // The log text starts with a lowercase o, unlike the other events. Searches of the log for
        // this event need that spelling.
        ZoomLog.e(TAG, "onSendFaxDoneImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onSendFaxDone(result)
            }
        ZoomLog.e(TAG, "onSendFaxDoneImpl end")
    }

    /**
     * The Long is forwarded unchanged to onSettingsUpdated. This class does not interpret it.
     */
    protected fun OnSettingsUpdated(settings: Long) {
        try {
            OnSettingsUpdatedImpl(settings)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnSettingsUpdatedImpl(settings: Long) {
        ZoomLog.e(TAG, "OnSettingsUpdatedImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onSettingsUpdated(settings)
            }
        ZoomLog.e(TAG, "OnSettingsUpdatedImpl end")
    }

    /**
     * relation is a Long passed straight to onShareRelationUpdated, with no check on its value.
     */
    protected fun OnShareRelationUpdated(relation: Long) {
        try {
            OnShareRelationUpdatedImpl(relation)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnShareRelationUpdatedImpl(relation: Long) {
        ZoomLog.e(TAG, "OnShareRelationUpdatedImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onShareRelationUpdated(relation)
            }
        ZoomLog.e(TAG, "OnShareRelationUpdatedImpl end")
    }

    /**
     * Mirrors OnBlockFaxNumber with the same argument types, but it reaches only
     * onUnblockFaxNumber.
     */
    protected fun OnUnblockFaxNumber(result: Boolean, req: String) {
        try {
            OnUnblockFaxNumberImpl(result, req)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnUnblockFaxNumberImpl(result: Boolean, req: String) {
        ZoomLog.e(TAG, "OnUnblockFaxNumberImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onUnblockFaxNumber(result, req)
            }
        ZoomLog.e(TAG, "OnUnblockFaxNumberImpl end")
    }

    /**
     * Like the draft-count event, it carries no value. Listeners receive only the notification.
     */
    protected fun OnUnreadCountUpdated() {
        try {
            OnUnreadCountUpdatedImpl()
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnUnreadCountUpdatedImpl() {
        ZoomLog.e(TAG, "OnUnreadCountUpdatedImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onUnreadCountUpdated()
            }
        ZoomLog.e(TAG, "OnUnreadCountUpdatedImpl end")
    }

    /**
     * result and reqId reach onUpdateFaxReadStatusDone unchanged. A failure is reported through
     * the same callback as a success.
     */
    protected fun OnUpdateFaxReadStatusDone(result: Boolean, reqId: String) {
        try {
            OnUpdateFaxReadStatusDoneImpl(result, reqId)
        } catch (e: Throwable) {
            val handler = Thread.getDefaultUncaughtExceptionHandler()
            handler?.uncaughtException(Thread.currentThread(), e)
        }
    }

    private fun OnUpdateFaxReadStatusDoneImpl(result: Boolean, reqId: String) {
        ZoomLog.e(TAG, "OnUpdateFaxReadStatusDoneImpl begin")

        mListenerList.getAll()
            .filterIsInstance(FaxEventListener::class.java)
            .forEach {
                it.onUpdateFaxReadStatusDone(result, reqId)
            }
        ZoomLog.e(TAG, "OnUpdateFaxReadStatusDoneImpl end")
    }

    /**
     * Implemented in native code through JNI. Its Long result becomes the return value of
     * nativeInit.
     */
    private external fun nativeInitImpl(): Long

    /**
     * Receives the mNativeHandler value from nativeUninit and is called only when initialized() is
     * true.
     */
    private external fun nativeUninitImpl(nativeHandle: Long)

    /**
     * No method here has a body, so an implementer must provide all of them, including both
     * onFaxHistoryAdded overloads, even though each event calls only one. Callbacks run on
     * whatever thread calls the OnX entry methods, because this class does no thread switching.
     */
    interface FaxEventListener : IListener {

        /**
         * Draft count has been updated.
         */
        fun onDraftCountUpdated()

        /**
         * Unread count has updated.
         */
        fun onUnreadCountUpdated()

        /**
         * Fax file download timeout
         *
         * param [faxId] Fax objected that download is failed.
         */
        fun onFileTransferDownloadTimeout(faxId: String)

        /**
         * Local history has been cleared.
         */
        fun onClearAllLocalHistory()

        /**
         * Notify file transfer progress
         *
         * @param[faxId] Id of the transferred fax
         * @param[ratio] Transfer progress
         * @param[completeSize] Transferred size
         * @param[bitPerSecond] Transfer speed
         */
        fun onFileTransferProgress(faxId: String, ratio: Int, completeSize: Int, bitPerSecond: Int)

        /**
         * Fax recover result.
         *
         * @param[result] Recover result.
         * @param[updatedFax] Data of the updated fax.
         * @param[reqId] Relative request id.
         */
        fun onRecoverFaxDone(result: Boolean, updatedFax: ByteArray?, reqId: String)

        /**
         * Fax history data has been added.
         */
        fun onFaxHistoryAdded(addedFax: ByteArray?, isNewlyArrived: Boolean)

        /**
         * Notify item preview download result
         *
         * @param[faxPtr] Fax data structure byte data
         * @param[success] Indicate if the download is successful or not
         * @param[localPath] Path to the downloaded local file
         */
        fun onDownloadItemPreview(faxPtr: ByteArray?, success: Boolean, localPath: String)

        /**
         * Fax delete result.
         *
         * @param[result] Delete result.
         * @param[softDeletedFax] Data of the soft deleted fax.
         * @param[reqId] Relative request id.
         */
        fun onDeleteFaxDone(result: Boolean, softDeletedFax: ByteArray?, reqId: String)

        /**
         * Fax history data has been updated.
         *
         * @param[updatedFax] Data of the updated fax.
         */
        fun onFaxHistoryUpdated(updatedFax: ByteArray?)

        /**
         * Settings have been updated.
         */
        fun onSettingsUpdated(settings: Long)

        /**
         * Fax file download result
         *
         * param [faxId] Fax objected that is downloaded.
         * param [result] result.
         */
        fun onFileTransferDownloaded(faxId: String, result: Boolean)

        /**
         * Follow-up fax result.
         *
         * @param[result] Follow-up result.
         */
        fun onFollowupFaxDone(result: Boolean, updatedFax: ByteArray?, reqId: String)

        /**
         * Query fax history done.
         *
         * @param[result] Query result.
         */
        fun onQueryFaxHistoryDone(result: Boolean, reqId: String)

        /**
         * Cover templates have been updated.
         */
        fun onCoverTemplatesUpdated(settings: ByteArray?)

        /**
         * Block fax number result.
         * @param[result] Block fax number result.
         * @param[req] Relative request id.
         */
        fun onBlockFaxNumber(result: Boolean, req: String)

        /**
         * Share relation has been updated.
         */
        fun onShareRelationUpdated(relation: Long)

        /**
         * Fax file upload result.
         * @param[faxId] Fax objected that is uploaded.
         * @param[result] result.
         */
        fun onFileTransferUploaded(faxId: String, result: Boolean)

        /**
         * Unblock fax number result.
         * @param[result] Unblock fax number result.
         * @param[req] Relative request id.
         */
        fun onUnblockFaxNumber(result: Boolean, req: String)

        /**
         * Composed fax send result.
         */
        fun onSendFaxDone(result: ByteArray?)

        /**
         * Fax file upload timeout.
         *
         * @param[faxId] Fax objected that upload is failed.
         */
        fun onFileTransferUploadTimeout(faxId: String)

        /**
         * Resend a fax done
         *
         * @param[result] Resend result.
         */
        fun onResendFaxDone(result: Boolean, req: String)

        /**
         * Fax history data has been added.
         */
        fun onFaxHistoryAdded(addedFax: ByteArray?)

        /**
         * Update fax read status result.
         */
        fun onUpdateFaxReadStatusDone(result: Boolean, reqId: String)

        /**
         * Fax history data has been deleted.
         *
         * @param[deletedFaxId] Ids of the deleted faxes.
         */
        fun onFaxHistoryDeleted(deletedFaxId: List<String>?)
    }

    /**
     * Holds the log tag shared by every begin and end line, and the lazily created single
     * instance.
     */
    companion object {
        private const val TAG = "IPBXFaxEventSinkUI"

        @Volatile
        private var instance: IPBXFaxEventSinkUI? = null
        fun getInstance(): IPBXFaxEventSinkUI {
            // Every call takes the companion's monitor before reading instance, so creation
            // happens at most once. The inner synchronized re-enters the monitor already held,
            // which JVM monitors allow, so it never blocks.
            return synchronized(this) {
                instance ?: synchronized(this) {
                    // On the first call, instance is null, so a new object is built, stored
                    // through also and returned. Later calls return the stored object.
                    instance ?: IPBXFaxEventSinkUI().also { instance = it }
                }
            }
        }
    }
}
