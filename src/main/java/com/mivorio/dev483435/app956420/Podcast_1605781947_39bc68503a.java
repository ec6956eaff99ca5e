/*
 * On create, stores the feed URL as a channel and starts a loader on that channel's rows that have
 * an enclosure. On later opens the provider returns the existing channel row. Each load turns the
 * cursor into AudioItems in cursor order and publishes them through the playlist manager. A row's
 * position is therefore also its track index, which a tap passes to the episode screen.
 */
package com.mivorio.dev483435.app956420;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;

/**
 * The podcast section: its feed's episodes (items with an enclosure), refreshed through RssService
 * on each open. The list is also the Playlist that the episode screen plays.
 */
public class Podcast_1605781947_39bc68503a extends MivorioRecyclerActivity implements LoaderManager.LoaderCallbacks<Cursor>, FeedItemCallbacks.ItemActionListener {
    /**
     * This is -1 until onCreate has the channel row; the loader's selection reads it, so
     * initLoader must come after it is set.
     */
    private long channelId = -1;

    /** The episode screen's launch for one track; the playlist becomes the one it shows. */
    public static PendingIntent createPendingIntent(Context context, Playlist playlist, int trackIndex, String title, int requestCode) {
        // Replaces the shared playlist at once, even if the intent is never sent.
        Podcast_1605781947_39bc68503a_PlaylistManager.setPlaylist(playlist);
        // With FLAG_UPDATE_CURRENT, a PendingIntent already made with the same request code takes
        // this track index as its extras.
        return PendingIntent.getActivity(context, requestCode, createEpisodeIntent(context, trackIndex), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent createEpisodeIntent(Context context, int trackIndex) {
        Intent intent = new Intent(context, Podcast_1605781947_39bc68503a_Episode.class);
        intent.putExtra("TRACK_INDEX", trackIndex);
        // If the episode screen is already on top, that instance is reused and receives the intent
        // through onNewIntent instead of starting again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected boolean hasParentScreen() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String feedUrl = getString(R.string.Podcast_1605781947_39bc68503a_feed_url);
        ContentValues values = new ContentValues();
        values.put("title", feedUrl);
        values.put("link", feedUrl);
        // The provider ignores a second channel with the same link and returns the stored row's
        // URI, so repeated opens reuse one channel id.
        Uri channel = getContentResolver().insert(RssContract.ChannelsContract.CONTENT_URI, values);
        channelId = ContentUris.parseId(channel);

        Intent refresh = new Intent(this, RssService.class);
        refresh.putExtra("URL", feedUrl);
        refresh.putExtra("CHANNEL_ID", channelId);
        refresh.putExtra("MEDIA_SUPPORT", true);
        // Episodes that drop out of the feed stay in the list.
        refresh.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
        startService(refresh);

        getSupportLoaderManager().initLoader(1, null, this);
        AdHelper.loadAds(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {"_id", "title", "summary", "description", "link", "media_link", "pubdate", "media_duration"};
        // In SQL, NULL != '' is not true, so rows with a null media_link are left out as well as
        // empty ones; with no sort order the provider lists by _id, newest first.
        return new CursorLoader(this, RssContract.ItemsContract.CONTENT_URI, projection,
                "channel_id = ? AND media_link != ''", new String[]{Long.toString(channelId)}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        Playlist playlist = new Playlist("Podcast_1605781947_39bc68503a", Podcast_1605781947_39bc68503a_Episode.class.getName());
        // Rewinds first, since a cursor handed in again may not be at its start.
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            String description = c.getString(c.getColumnIndexOrThrow("description"));
            // Falls back to the summary when the description is null or empty; the HTML is
            // flattened to plain text below.
            if (description == null || description.isEmpty()) {
                description = c.getString(c.getColumnIndexOrThrow("summary"));
            }
            playlist.add(new AudioItem(c.getString(c.getColumnIndexOrThrow("media_link")),
                    c.getString(c.getColumnIndexOrThrow("title")), null, null,
                    c.getString(c.getColumnIndexOrThrow("pubdate")),
                    description == null ? null : Html.fromHtml(description).toString().trim(),
                    c.getInt(c.getColumnIndexOrThrow("media_duration"))));
        }
        Podcast_1605781947_39bc68503a_PlaylistManager.setPlaylist(playlist);
        setCursor(c);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        setCursor(null);
    }

    @Override
    public void onItemClick(Cursor c, int position) {
        // The row position can serve as TRACK_INDEX because onLoadFinished added every row, in
        // order.
        startActivity(createEpisodeIntent(this, position));
    }

    @Override
    public void onShareItem(Cursor c, int position) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, c.getString(c.getColumnIndexOrThrow("title")) + ": " + c.getString(c.getColumnIndexOrThrow("media_link")));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
    }
}
