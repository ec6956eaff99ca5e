/*
 * Adds no behaviour to ViewPager; the two constructors serve creation in code and inflation from
 * layout XML.
 */
package com.mivorio.dev483435.app956420;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the feed detail screen, whose pages hold WebViews.
 */
public class WebViewPager extends ViewPager {
    public WebViewPager(Context context) {
        super(context);
    }

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
