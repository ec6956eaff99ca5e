/*
 * Stand-in for the ad network's configuration, which is not rebuilt here: it only names the
 * placements that the screens ask AdHelper for.
 */
package com.mivorio.dev483435.app956420;

public final class AdConfig {
    private AdConfig() { }

    public enum AdPlacement {
        CONTENT
    }
}
