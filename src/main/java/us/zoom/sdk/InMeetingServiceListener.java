/*
 * Single-callback listener contract receiving a user id as a long.
 */
package us.zoom.sdk;

public interface InMeetingServiceListener {
    void onHostAskUnMute(long userId);
}
