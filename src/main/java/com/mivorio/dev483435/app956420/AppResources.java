package com.mivorio.dev483435.app956420;

/**
 * Points the custom views at the styleables that aapt generates from res/values/attrs.xml.
 */
public final class AppResources {
    private AppResources() { }

    public static final class AppStyleables {
        public static final int[] SlidingPanel = R.styleable.SlidingPanel;
        public static final int[] ScrimInsetsFrameLayout = R.styleable.ScrimInsetsFrameLayout;

        private AppStyleables() { }
    }
}
