/*
 * Grid layout manager that, in landscape, raises the column count so each column stays about as
 * wide as it would be across the screen at the requested count. The requested count is kept in
 * spanCount, while the count applied to the base class is recomputed from it whenever the manager
 * is attached to a RecyclerView. If the view has not been measured yet, a one-shot layout listener
 * redoes the computation after the first layout. Portrait orientation, a detached manager or an
 * unmeasured view leave the requested count in place.
 */
package com.mivorio.dev483435.app956420;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak, so the manager does not keep the view reachable; cleared on detach, which makes
     * computeSpanCount fall back to the requested count.
     */
    protected WeakReference<RecyclerView> recyclerViewRef;
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Keeps the requested count, which can differ from the count the base class is using.
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<RecyclerView>(view);
        // The base setter is used so the requested count in spanCount is not overwritten by the
        // computed one.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    /**
     * Picks the column count, from spanCount up to spanCount + 8, whose column width
     * comes closest to the screen width divided by spanCount.
     */
    protected final int computeSpanCount(int spanCount) {

        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return spanCount;
        }

        // Width is zero before the first layout, so the count is recomputed once the layout
        // listener fires.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountListener(recyclerView));
            return spanCount;
        }

        Context context = recyclerView.getContext();

        if(!ScreenUtils.isLandscape(context)) {
            return spanCount;
        }

        int recyclerViewWidth = recyclerView.getWidth();
        int displayWidth = ScreenUtils.getScreenWidth(context);
        // spanCount must be above zero here, as it divides the width.
        int columnWidth = displayWidth/spanCount;

        int columnCount = spanCount;
        int lastDiff = Integer.MAX_VALUE;
        int columnWidthDiff = Integer.MAX_VALUE;
        // Example: spanCount 3, displayWidth 1080 gives target 360; with recyclerViewWidth 1920,
        // counts 3, 4, 5 give widths 640, 480, 384 and diffs 280, 120, 24; count 6 gives 320 and
        // diff 40, which is larger than 24, so the loop stops and returns 5.
        for( int i=0;i<9;++i ) {
            int newColumnCount = (spanCount + i);
            int testColWidth = recyclerViewWidth/newColumnCount;
            int newColumnWidthDiff = Math.abs(testColWidth-columnWidth);
            if( newColumnWidthDiff < columnWidthDiff ) {
                columnCount = newColumnCount;
                columnWidthDiff = newColumnWidthDiff;
            } else if( newColumnWidthDiff>lastDiff ) {
                // newColumnWidthDiff is getting larger now
                break;
            }
            lastDiff = newColumnWidthDiff;
        }
        return columnCount;
    }


    /**
     * Removes itself on its first call, so it recomputes the count only once per registration.
     */
    protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            RecyclerView view = this.recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // The base setter, so spanCount keeps the count given to this manager.
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }

}
