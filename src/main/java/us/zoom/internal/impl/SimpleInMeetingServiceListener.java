/*
 * Empty implementation of the in-meeting listener, so a subclass overrides only the callbacks it
 * needs.
 */
package us.zoom.internal.impl;

import us.zoom.sdk.InMeetingServiceListener;

/** Ignores every event; subclasses override those they act on. */
public class SimpleInMeetingServiceListener implements InMeetingServiceListener {
    @Override
    public void onHostAskUnMute(long userId) {
    }
}
