/*
 * Puts a themed list divider between RecyclerView items and lets each view holder decide, through
 * DividerAware, whether it gets one. getItemOffsets reserves room for the divider plus an edge
 * offset at the start and end of the list. onDraw then paints dividers into that room, vertically
 * or horizontally as chosen at construction. Both paths ask shouldDrawDivider.
 */
package com.mivorio.dev483435.app956420;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int dividerPadding;
    private int edgeOffset;
    private int orientation;
    private boolean defaultVisible, skipFirst;

    /**
     * The divider comes from the theme's android:listDivider, and both the padding and the edge
     * offset equal the material_padding dimension. Any orientation other than
     * LinearLayoutManager's VERTICAL or HORIZONTAL throws IllegalArgumentException.
     */
    public SelectiveDividerItemDecoration(Context context, AttributeSet attributeSet, int orientation) {

        final TypedArray a = context.obtainStyledAttributes(attributeSet, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();

        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
        this.skipFirst = true;

        dividerPadding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);

        edgeOffset = dividerPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);

        int leading = 0;
        int trailing = 0;
        // With skipFirst on, the leading edge offset goes to position 1, not 0, and the last
        // position gets the trailing one. For example, with 5 items position 1 gets leading,
        // position 4 gets trailing and position 0 gets neither. Because of else-if, in a 2-item
        // list position 1 gets only leading.
        if (position == (skipFirst ? 1 : 0)) {
            leading = edgeOffset;
        } else if (position == parent.getAdapter().getItemCount() - 1) {
            trailing = edgeOffset;
        }

        // Position 0 never gets a divider gap. The gap is divider size plus padding plus any edge
        // offset; example: divider 2, padding 16, first padded item with leading 16 gives a
        // leading inset of 34.
        if (position > 0 && shouldDrawDivider(view, parent)) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, divider.getIntrinsicHeight() + leading + dividerPadding, 0, trailing);
            } else {
                outRect.set(divider.getIntrinsicWidth() + leading + dividerPadding, 0, trailing, 0);
            }
        } else {
            // fill in edges
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, leading, 0, trailing);
            } else {
                outRect.set(leading, 0, trailing, 0);
            }
        }
    }

    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Drawing happens in onDraw, so dividers are painted beneath the children.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        final int dividerHeight = divider.getIntrinsicHeight();
        // The loop starts at child index 1, so the first attached child never gets a divider above
        // it, whatever its adapter position. For example, a child top of 100, topMargin 0 and
        // divider height 2 gives a divider from 98 to 100, at the bottom of the reserved gap with
        // the padding above it.
        for (int i = 1; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (shouldDrawDivider(child, parent)) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider sits in the gap just above the child's top edge outside its margin and
                // follows translationY, rounded by +0.5, so it moves with item animations.
                final int top = child.getTop() - params.topMargin - dividerHeight + (int) (child.getTranslationY() + 0.5f);
                final int bottom = top + dividerHeight;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        final int dividerWidth = divider.getIntrinsicWidth();
        for (int i = 1; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (shouldDrawDivider(child, parent)) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider's right edge meets the child's left margin. For example, left 200,
                // leftMargin 0, width 2 and translationX 10.6 give 200 - 2 + 11, so the divider
                // runs from 209 to 211.
                final int left = child.getLeft() - params.leftMargin - dividerWidth + (int) (child.getTranslationX() + 0.5f);
                final int right = left + dividerWidth;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Holders implementing DividerAware decide for themselves. Any other holder gets
     * defaultVisible, which this class never assigns, so it stays false and such items get no
     * divider.
     */
    private boolean shouldDrawDivider(View child, RecyclerView parent) {
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
        if (viewHolder instanceof DividerAware) {
            return ((DividerAware) viewHolder).isDividerEnabled();
        }

        return defaultVisible;
    }

    public interface DividerAware {
        public boolean isDividerEnabled();
    }
}
