package com.mivorio.dev483435.app956420;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page per cursor row. Completed by the RSS issue.
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {
    public CursorPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment createFragment(Cursor c);

    public void changeCursor(Cursor cursor) { throw new UnsupportedOperationException(); }

    public Cursor getCursor() { throw new UnsupportedOperationException(); }

    @Override
    public Fragment getItem(int position) { throw new UnsupportedOperationException(); }

    @Override
    public int getCount() { throw new UnsupportedOperationException(); }
}
