/*
 * Feeds a ViewPager from one shared cursor. getItem moves the cursor to the page's row and hands
 * it to createFragment, and changeCursor swaps the data and forces every page to be rebuilt.
 */
package com.mivorio.dev483435.app956420;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page per cursor row, made by createFragment with the cursor moved to that row. The cursor's
 * owner (its loader) closes it.
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {
    private Cursor cursor;

    public CursorPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment createFragment(Cursor c);

    /** Shows the new cursor's rows; null empties the pager. */
    public void changeCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public Fragment getItem(int position) {
        cursor.moveToPosition(position);
        // The cursor moves again for other pages, so createFragment must copy what it needs now
        // rather than keep the cursor.
        return createFragment(cursor);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /** Rebuilds the pages on a new cursor, since their rows may have changed. */
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate each fragment after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
}
