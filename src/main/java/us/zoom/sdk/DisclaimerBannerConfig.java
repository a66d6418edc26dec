/*
 * Immutable banner settings fixed in the constructor; values are stored and returned without
 * checks, so the background may be null and any coordinate is kept as given.
 */
package us.zoom.sdk;

import android.graphics.drawable.Drawable;

/** The SDK user's look of the advisory banner; a negative position centres it. */
public class DisclaimerBannerConfig {
    private final Drawable bannerBackground;
    private final int positionX;
    private final int positionY;

    public DisclaimerBannerConfig(Drawable bannerBackground, int positionX, int positionY) {
        this.bannerBackground = bannerBackground;
        this.positionX = positionX;
        this.positionY = positionY;
    }

    public Drawable getBannerBackground() {
        return bannerBackground;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }
}
