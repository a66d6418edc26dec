/*
 * Checks SdkEnumMapper and ErrorCodeMapping with sample codes at the edges of each known range.
 * The tests cover which codes survive a trip to an enum and back, which fall back to a default
 * member, and what out-of-range input gives. Only the last test touches shared state, the
 * ZmUtils.reportedErrors list, and it empties that list first.
 */
package us.zoom.internal

import com.zipow.videobox.utils.ZmUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import us.zoom.sdk.CannotShareReasonType
import us.zoom.sdk.ChatMessageDeleteType
import us.zoom.sdk.MobileRTCRawDataError
import us.zoom.sdk.MobileRTCShareContentType
import us.zoom.sdk.ZoomSDKAICompanionQueryFeedbackType
import us.zoom.sdk.ZoomSDKAICompanionQueryRequestError
import us.zoom.sdk.ZoomSDKAICompanionQuerySettingOptions
import us.zoom.sdk.ZoomSDKChatMessageType

@RunWith(RobolectricTestRunner::class)
class EnumMapperTest {

    @Test fun chatMessageTypesRoundTripAndToNoneHasNoCode() {
        // Every code from 0 to 4 must come back unchanged after code -> enum -> code, so the two
        // directions are inverse on that range.
        for (code in 0..4) {
            assertEquals(code, SdkEnumMapper.chatMessageTypeToInt(SdkEnumMapper.intToChatMessageType(code)))
        }
        assertEquals(ZoomSDKChatMessageType.ZoomSDKChatMessageType_To_Individual, SdkEnumMapper.intToChatMessageType(3))
        // To_None lies outside that range: it gives -1, and both -1 and 5 read back as To_None, so
        // To_None -> -1 -> To_None holds while 5 -> To_None -> -1 does not.
        assertEquals(-1, SdkEnumMapper.chatMessageTypeToInt(ZoomSDKChatMessageType.ZoomSDKChatMessageType_To_None))
        assertEquals(ZoomSDKChatMessageType.ZoomSDKChatMessageType_To_None, SdkEnumMapper.intToChatMessageType(-1))
        assertEquals(ZoomSDKChatMessageType.ZoomSDKChatMessageType_To_None, SdkEnumMapper.intToChatMessageType(5))
    }

    @Test fun aiQueryRequestErrorKnowsZeroToFiveOnly() {
        assertEquals(ZoomSDKAICompanionQueryRequestError.OK, SdkEnumMapper.intToAiQueryRequestError(0))
        assertEquals(ZoomSDKAICompanionQueryRequestError.QueryRateLimitError, SdkEnumMapper.intToAiQueryRequestError(5))
        // 6 and -1 are one step past each end of 0..5, and both must give Unknown rather than
        // throw.
        assertEquals(ZoomSDKAICompanionQueryRequestError.Unknown, SdkEnumMapper.intToAiQueryRequestError(6))
        assertEquals(ZoomSDKAICompanionQueryRequestError.Unknown, SdkEnumMapper.intToAiQueryRequestError(-1))
    }

    @Test fun unknownDeleteTypeReadsAsNone() {
        assertEquals(ChatMessageDeleteType.SDK_CHAT_DELETE_BY_DLP, SdkEnumMapper.intToChatDeleteType(3))
        // Code 0 and the unrecognised code 4 both give SDK_CHAT_DELETE_BY_NONE, so after mapping a
        // caller can't tell them apart.
        assertEquals(ChatMessageDeleteType.SDK_CHAT_DELETE_BY_NONE, SdkEnumMapper.intToChatDeleteType(0))
        assertEquals(ChatMessageDeleteType.SDK_CHAT_DELETE_BY_NONE, SdkEnumMapper.intToChatDeleteType(4))
    }

    @Test fun shareContentTypeSkipsElevenToNineteen() {
        assertEquals(MobileRTCShareContentType.MobileRTCShareContentType_AS, SdkEnumMapper.intToShareContentType(1))
        assertEquals(MobileRTCShareContentType.MobileRTCShareContentType_COMPUTER_AUDIO, SdkEnumMapper.intToShareContentType(10))
        assertEquals(MobileRTCShareContentType.MobileRTCShareContentType_VIDEO_FILE, SdkEnumMapper.intToShareContentType(20))
        // 0 lies below the first known code, 11 and 19 bound the gap between COMPUTER_AUDIO and
        // VIDEO_FILE, and 21 lies above the last, so all four must give UNKNOWN.
        for (code in listOf(0, 11, 19, 21)) {
            assertEquals(MobileRTCShareContentType.MobileRTCShareContentType_UNKNOWN, SdkEnumMapper.intToShareContentType(code))
        }
    }

    @Test fun aiQuerySettingOptionsAreInverseAndGapsGiveNone() {
        for (option in ZoomSDKAICompanionQuerySettingOptions.values()) {
            // Every member, Options_None included, must come back as itself, so no two options may
            // share a code.
            assertEquals(option, SdkEnumMapper.intToAiQuerySettingOption(SdkEnumMapper.aiQuerySettingOptionToInt(option)))
        }
        assertEquals(11, SdkEnumMapper.aiQuerySettingOptionToInt(ZoomSDKAICompanionQuerySettingOptions.Options_HostAndPanelistsInOurOrganization))
        // Codes are not consecutive: this option is 11, while 6 through 9 belong to no option and
        // read as Options_None.
        for (code in 6..9) {
            assertEquals(ZoomSDKAICompanionQuerySettingOptions.Options_None, SdkEnumMapper.intToAiQuerySettingOption(code))
        }
    }

    @Test fun cannotShareReasonNarrowsTheLong() {
        assertEquals(CannotShareReasonType.CannotShareReasonType_Need_Grab_DOCS_Sharing, SdkEnumMapper.longToCannotShareReason(12))
        // 4294967297 is 2^32 + 1, so its low 32 bits are 1. It must give a real reason where 13
        // gives UnKnown, and that holds only if the long is narrowed to an Int before the lookup.
        assertEquals(CannotShareReasonType.CannotShareReasonType_Locked, SdkEnumMapper.longToCannotShareReason(4294967297L))
        assertEquals(CannotShareReasonType.CannotShareReasonType_UnKnown, SdkEnumMapper.longToCannotShareReason(13))
        assertEquals(CannotShareReasonType.CannotShareReasonType_UnKnown, SdkEnumMapper.longToCannotShareReason(-1))
    }

    @Test fun onlyBadFeedbackHasACode() {
        assertEquals(1, SdkEnumMapper.feedbackTypeToInt(ZoomSDKAICompanionQueryFeedbackType.Bad))
        assertEquals(0, SdkEnumMapper.feedbackTypeToInt(ZoomSDKAICompanionQueryFeedbackType.Good))
    }

    @Test fun rawDataErrorIsTheDeclarationIndexAndOutOfRangeIsReported() {
        // reportedErrors outlives a single test, so it is emptied here, or earlier reports would
        // fail the emptiness check.
        ZmUtils.reportedErrors.clear()
        assertEquals(MobileRTCRawDataError.MobileRTCRawData_Success, ErrorCodeMapping.intToRawDataError(0))
        assertEquals(MobileRTCRawDataError.MobileRTCRawData_WrongUsage, ErrorCodeMapping.intToRawDataError(1))
        assertEquals(emptyList<String>(), ZmUtils.reportedErrors)
        // -1 and 2 also give WrongUsage rather than throwing, but unlike 0 and 1 each adds one
        // "mapping" report, hence the two entries checked below.
        assertEquals(MobileRTCRawDataError.MobileRTCRawData_WrongUsage, ErrorCodeMapping.intToRawDataError(-1))
        assertEquals(MobileRTCRawDataError.MobileRTCRawData_WrongUsage, ErrorCodeMapping.intToRawDataError(2))
        assertEquals(listOf("mapping", "mapping"), ZmUtils.reportedErrors)
    }
}
