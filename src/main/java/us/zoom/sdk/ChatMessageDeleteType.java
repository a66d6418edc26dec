/*
 * Four deletion kinds as constants, starting with SDK_CHAT_DELETE_BY_NONE at ordinal zero.
 */
package us.zoom.sdk;

public enum ChatMessageDeleteType {
    SDK_CHAT_DELETE_BY_NONE,
    SDK_CHAT_DELETE_BY_SELF,
    SDK_CHAT_DELETE_BY_HOST,
    SDK_CHAT_DELETE_BY_DLP
}
