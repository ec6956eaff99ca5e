/*
 * Binds a cursor to a RecyclerView. setCursor stores it in the adapter, onBindViewHolder reads
 * title, summary or description, and pubdate by column name for each row, and a tap or share calls
 * back into the activity with the cursor moved to that row. Columns a cursor lacks simply hide
 * their views, so a cursor holding only titles, like MainActivity's, works too.
 */
package com.mivorio.dev483435.app956420;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

/**
 * A screen showing the rows of a cursor as a list, or as a grid of titles. Taps and shares go to
 * the activity when it is a FeedItemCallbacks.ItemActionListener.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    protected RecyclerView recyclerView;
    private final CursorAdapter adapter = new CursorAdapter();

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.recycler_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already called setContentLayout, so the list view exists here.
        recyclerView = findViewById(R.id.list);
        if (isGridLayout()) {
            // Grid screens get two columns and, through ItemHolder, no share button.
            recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new SelectiveDividerItemDecoration(this, null, LinearLayoutManager.VERTICAL));
        }
        recyclerView.setAdapter(adapter);
    }

    protected boolean isGridLayout() {
        return false;
    }

    /** Shows the cursor's rows; null empties the screen. The cursor's owner closes it. */
    public void setCursor(Cursor cursor) {
        adapter.cursor = cursor;
        adapter.notifyDataSetChanged();
    }

    private void dispatch(int position, boolean share) {
        Cursor cursor = adapter.cursor;
        // getAdapterPosition gives -1 for a holder being removed; moveToPosition(-1) returns
        // false, so such taps are dropped.
        if (this instanceof FeedItemCallbacks.ItemActionListener && cursor != null && cursor.moveToPosition(position)) {
            FeedItemCallbacks.ItemActionListener listener = (FeedItemCallbacks.ItemActionListener) this;
            if (share) {
                listener.onShareItem(cursor, position);
            } else {
                listener.onItemClick(cursor, position);
            }
        }
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a missing column, which turns into null and a hidden view
        // instead of an exception.
        return index == -1 ? null : cursor.getString(index);
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // GONE rather than INVISIBLE, so an empty field takes no space in the row.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    final class ItemHolder extends RecyclerView.ViewHolder implements SelectiveDividerItemDecoration.DividerAware {
        final TextView title;
        final TextView summary;
        final TextView date;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title_text);
            summary = view.findViewById(R.id.summary_text);
            date = view.findViewById(R.id.date_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so it stays right after
                    // rows move.
                    dispatch(getAdapterPosition(), false);
                }
            });
            View share = view.findViewById(R.id.share);
            share.setVisibility(isGridLayout() ? View.GONE : View.VISIBLE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatch(getAdapterPosition(), true);
                }
            });
        }

        @Override
        public boolean isDividerEnabled() {
            return true;
        }
    }

    final class CursorAdapter extends RecyclerView.Adapter<ItemHolder> {
        Cursor cursor;

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            cursor.moveToPosition(position);
            setText(holder.title, getString(cursor, "title"));
            String summary = getString(cursor, "summary");
            if (summary == null || summary.isEmpty()) {
                summary = getString(cursor, "description");
            }
            // Html.fromHtml strips markup so the summary shows as plain text; trim removes
            // whitespace the markup leaves at either end.
            setText(holder.summary, summary == null ? null : Html.fromHtml(summary).toString().trim());
            Date date = DateParser.parse(getString(cursor, "pubdate"));
            // Text that DateParser cannot read gives null, which hides the date instead of showing
            // a bad one.
            setText(holder.date, date == null ? null : DateParser.formatDate(date, new Date()));
        }

        @Override
        public int getItemCount() {
            // A closed cursor counts as empty, so a refresh after the owner closed it reads no
            // rows.
            return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
        }
    }
}
