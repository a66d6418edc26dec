/*
 * Translates between native integer codes and SDK enums for chat message targets, chat deletion
 * sources, AI companion query errors and settings, share content types, share-refusal reasons and
 * feedback types. Each mapping is a fixed switch table. Unrecognised inputs fall back to a default
 * value instead of throwing, and only the delete-type mapping logs the miss. The paired chat-type
 * and query-setting conversions use the same numbers in both directions, so a value converted one
 * way and back comes out unchanged, including the defaults To_None with -1 and Options_None with
 * 0.
 */
package us.zoom.internal;

import us.zoom.core.helper.ZoomLog;
import us.zoom.sdk.CannotShareReasonType;
import us.zoom.sdk.ChatMessageDeleteType;
import us.zoom.sdk.MobileRTCShareContentType;
import us.zoom.sdk.ZoomSDKAICompanionQueryFeedbackType;
import us.zoom.sdk.ZoomSDKAICompanionQueryRequestError;
import us.zoom.sdk.ZoomSDKAICompanionQuerySettingOptions;
import us.zoom.sdk.ZoomSDKChatMessageType;

public class SdkEnumMapper {
    private static final String TAG = "EnumMapping";

    /**
     * Inverse of intToChatMessageType: a null argument makes the enum switch throw
     * NullPointerException, and any constant not listed, such as To_None, yields -1.
     */
    public static int chatMessageTypeToInt(ZoomSDKChatMessageType messageType) {
        switch (messageType) {
            case ZoomSDKChatMessageType_To_All:
                return 0;
            case ZoomSDKChatMessageType_To_All_Panelist:
                return 1;
            case ZoomSDKChatMessageType_To_Individual_Panelist:
                return 2;
            case ZoomSDKChatMessageType_To_Individual:
                return 3;
            case ZoomSDKChatMessageType_To_WaitingRoomUsers:
                return 4;

            default:
        }
        return -1;
    }

    /**
     * Codes 0 to 5 map one to one; anything else, for example 6 or -1, becomes Unknown.
     */
    public static ZoomSDKAICompanionQueryRequestError intToAiQueryRequestError(int errorCode) {
        switch (errorCode) {
            case 0:
                return ZoomSDKAICompanionQueryRequestError.OK;
            case 1:
                return ZoomSDKAICompanionQueryRequestError.InvalidParam;
            case 2:
                return ZoomSDKAICompanionQueryRequestError.SendFailed;
            case 3:
                return ZoomSDKAICompanionQueryRequestError.WebUnAvailable;
            case 4:
                return ZoomSDKAICompanionQueryRequestError.PermissionVerifyFailed;
            case 5:
                return ZoomSDKAICompanionQueryRequestError.QueryRateLimitError;
            default:
                return ZoomSDKAICompanionQueryRequestError.Unknown;
        }
    }

    /**
     * An unknown code is logged and returns BY_NONE, the same result as code 0, so callers cannot
     * tell the two apart.
     */
    public static ChatMessageDeleteType intToChatDeleteType(int type) {
        switch (type) {
            case 0:
                return ChatMessageDeleteType.SDK_CHAT_DELETE_BY_NONE;
            case 1:
                return ChatMessageDeleteType.SDK_CHAT_DELETE_BY_SELF;
            case 2:
                return ChatMessageDeleteType.SDK_CHAT_DELETE_BY_HOST;
            case 3:
                return ChatMessageDeleteType.SDK_CHAT_DELETE_BY_DLP;
            default:
                ZoomLog.error(TAG, "mappingChatMessageDeleteType wrong delete type: " + type);
                break;
        }
        return ChatMessageDeleteType.SDK_CHAT_DELETE_BY_NONE;
    }

    /**
     * Starts from To_None, which is kept for any code outside 0 to 4; for example, 3 gives
     * To_Individual and 7 gives To_None.
     */
    public static ZoomSDKChatMessageType intToChatMessageType(int type) {
        ZoomSDKChatMessageType messageType = ZoomSDKChatMessageType.ZoomSDKChatMessageType_To_None;
        switch (type) {
            case 0:
                messageType = ZoomSDKChatMessageType.ZoomSDKChatMessageType_To_All;
                break;
            case 1:
                messageType = ZoomSDKChatMessageType.ZoomSDKChatMessageType_To_All_Panelist;
                break;
            case 2:
                messageType = ZoomSDKChatMessageType.ZoomSDKChatMessageType_To_Individual_Panelist;
                break;
            case 3:
                messageType = ZoomSDKChatMessageType.ZoomSDKChatMessageType_To_Individual;
                break;
            case 4:
                messageType = ZoomSDKChatMessageType.ZoomSDKChatMessageType_To_WaitingRoomUsers;
                break;
        }
        return messageType;
    }

    /**
     * Only codes 1 to 10 and 20 are mapped: for example, 20 gives VIDEO_FILE, while 0, 11 to 19 or
     * any other code leaves UNKNOWN.
     */
    public static MobileRTCShareContentType intToShareContentType(int type) {
        MobileRTCShareContentType shareContentType =
                MobileRTCShareContentType.MobileRTCShareContentType_UNKNOWN;
        switch (type) {
            case 1:
                shareContentType = MobileRTCShareContentType.MobileRTCShareContentType_AS;
                break;
            case 2:
                shareContentType = MobileRTCShareContentType.MobileRTCShareContentType_DS;
                break;
            case 3:
                shareContentType = MobileRTCShareContentType.MobileRTCShareContentType_WB;
                break;
            case 4:
                shareContentType = MobileRTCShareContentType.MobileRTCShareContentType_AIRHOST;
                break;
            case 5:
                shareContentType = MobileRTCShareContentType.MobileRTCShareContentType_CAMERA;
                break;
            case 6:
                shareContentType = MobileRTCShareContentType.MobileRTCShareContentType_DATA;
                break;
            case 7:
                shareContentType = MobileRTCShareContentType.MobileRTCShareContentType_WIRED_DEVICE;
                break;
            case 8:
                shareContentType = MobileRTCShareContentType.MobileRTCShareContentType_FRAME;
                break;
            case 9:
                shareContentType = MobileRTCShareContentType.MobileRTCShareContentType_DOCUMENT;
                break;
            case 10:
                shareContentType = MobileRTCShareContentType.MobileRTCShareContentType_COMPUTER_AUDIO;
                break;
            case 20:
                shareContentType = MobileRTCShareContentType.MobileRTCShareContentType_VIDEO_FILE;
                break;
        }
        return shareContentType;
    }

    /**
     * Codes 1 to 5, 10 and 11 map to options; the gap 6 to 9, 0 and any other code give
     * Options_None.
     */
    public static ZoomSDKAICompanionQuerySettingOptions intToAiQuerySettingOption(int option) {
        ZoomSDKAICompanionQuerySettingOptions ret = ZoomSDKAICompanionQuerySettingOptions.Options_None;
        switch (option) {
            case 1:
                ret = ZoomSDKAICompanionQuerySettingOptions.Options_WhenQueryStarted;
                break;
            case 2:
                ret = ZoomSDKAICompanionQuerySettingOptions.Options_WhenParticipantsJoin;
                break;
            case 3:
                ret = ZoomSDKAICompanionQuerySettingOptions.Options_OnlyHost;
                break;
            case 4:
                ret = ZoomSDKAICompanionQuerySettingOptions.Options_ParticipantsAndInviteesInOurOrganization;
                break;
            case 5:
                ret = ZoomSDKAICompanionQuerySettingOptions.Options_WhenParticipantsAndOrganizationJoin;
                break;
            case 10:
                ret = ZoomSDKAICompanionQuerySettingOptions.Options_HostAndPanelists;
                break;
            case 11:
                ret = ZoomSDKAICompanionQuerySettingOptions.Options_HostAndPanelistsInOurOrganization;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Uses the same numbers as intToAiQuerySettingOption. Options_None and any other unlisted
     * constant return 0, and a null argument makes the switch throw NullPointerException.
     */
    public static int aiQuerySettingOptionToInt(ZoomSDKAICompanionQuerySettingOptions options) {
        switch (options) {
            case Options_WhenQueryStarted:
                return 1;
            case Options_WhenParticipantsJoin:
                return 2;
            case Options_OnlyHost:
                return 3;
            case Options_ParticipantsAndInviteesInOurOrganization:
                return 4;
            case Options_WhenParticipantsAndOrganizationJoin:
                return 5;
            case Options_HostAndPanelists:
                return 10;
            case Options_HostAndPanelistsInOurOrganization:
                return 11;
            default:
                break;
        }
        return 0;
    }

    /**
     * The long is cast to int before the switch, which keeps only its low 32 bits: for example,
     * 4294967297 (2^32 + 1) becomes 1 and maps to Locked. Values such as -1 or 13 fall through to
     * UnKnown.
     */
    public static CannotShareReasonType longToCannotShareReason(long responseType) {
        switch ((int) responseType) {
            case 0:
                return CannotShareReasonType.CannotShareReasonType_None;
            case 1:
                return CannotShareReasonType.CannotShareReasonType_Locked;
            case 2:
                return CannotShareReasonType.CannotShareReasonType_Disabled;
            case 3:
                return CannotShareReasonType.CannotShareReasonType_Other_Screen_Sharing;
            case 4:
                return CannotShareReasonType.CannotShareReasonType_Other_WB_Sharing;
            case 5:
                return CannotShareReasonType.CannotShareReasonType_Need_Grab_Myself_Screen_Sharing;
            case 6:
                return CannotShareReasonType.CannotShareReasonType_Need_Grab_Other_Screen_Sharing;
            case 7:
                return CannotShareReasonType.CannotShareReasonType_Need_Grab_Audio_Sharing;
            case 8:
                return CannotShareReasonType.CannotShareReasonType_Need_Grap_WB_Sharing;
            case 9:
                return CannotShareReasonType.CannotShareReasonType_Reach_Maximum;
            case 10:
                return CannotShareReasonType.CannotShareReasonType_Have_Share_From_Mainsession;
            case 11:
                return CannotShareReasonType.CannotShareReasonType_Other_DOCS_Sharing;
            case 12:
                return CannotShareReasonType.CannotShareReasonType_Need_Grab_DOCS_Sharing;
        }
        return CannotShareReasonType.CannotShareReasonType_UnKnown;
    }

    /**
     * Only Bad maps to 1; every other constant gives 0, and a null argument makes the switch throw
     * NullPointerException.
     */
    public static int feedbackTypeToInt(ZoomSDKAICompanionQueryFeedbackType feedbackType) {
        switch (feedbackType) {
            case Bad:
                return 1;
            default:
                break;
        }
        return 0;
    }
}
