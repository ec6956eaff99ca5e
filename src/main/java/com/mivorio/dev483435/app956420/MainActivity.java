/*
 * Builds an in-memory cursor with one row per section title and hands it to the recycler base,
 * which shows it as a grid. A tapped row's position is the section index.
 */
package com.mivorio.dev483435.app956420;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

/**
 * The launcher: the app's sections as a grid; a tap opens that section.
 */
public class MainActivity extends DashboardActivity implements FeedItemCallbacks.ItemActionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = getResources().getStringArray(R.array.activity_000_titles);
        MatrixCursor sections = new MatrixCursor(new String[]{"_id", "title"});
        for (int i = 0; i < titles.length; i++) {
            // Rows are added in array order, so position i stays section i for onItemClick.
            sections.addRow(new Object[]{i, titles[i]});
        }
        setCursor(sections);
    }

    @Override
    protected boolean shouldShowAds() {
        return true;
    }

    @Override
    protected boolean shouldHideActionBar() {
        return false;
    }

    @Override
    protected boolean isGridLayout() {
        return true;
    }

    @Override
    public void onItemClick(Cursor c, int position) {
        ChannelHelper.openSection(this, position);
    }

    @Override
    public void onShareItem(Cursor c, int position) {
        // Shares the app itself, not the tapped section.
        startActivity(BrowserHelper.createShareIntent(this));
    }
}
