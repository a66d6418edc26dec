package us.zoom.confapp;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the meeting engine's conference status (native): the speakers the host's part names. */
public class SDKCmmConfStatus {
    public final Set<Long> speakers = new HashSet<>();

    public boolean isSpeaker(long userId) {
        return speakers.contains(userId);
    }
}
