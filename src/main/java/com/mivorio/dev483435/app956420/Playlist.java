/*
 * An ordered track list with a position in it: items are only appended, and the current index is
 * kept either valid or -1, so getCurrentItem returns null rather than throwing when nothing is
 * chosen. The public state and activityClassName fields are written by the code that uses the
 * list, not by this class.
 */
package com.mivorio.dev483435.app956420;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks a screen hands to AudioService, with the index and state of the one being played.
 */
public class Playlist {
    /** Set by the service as its player changes state. */
    public AudioService.PlayerState state = AudioService.PlayerState.Stopped;
    /** The screen that built this list, so it can adopt the list back from the service. */
    public String activityClassName;
    /**
     * Compared by isSamePlaylist; a null id makes the list equal to no other, not even itself.
     */
    public String playlistId;

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * Not adjusted when items are added, so it keeps pointing at the same position.
     */
    private int currentIndex = -1;

    public Playlist(String playlistId, String activityClassName) {
        this.playlistId = playlistId;
        this.activityClassName = activityClassName;
    }

    public void add(AudioItem item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Null for an index outside the list. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** -1 until a track is chosen. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // An out-of-range index, such as 5 in a three-item list, clears the choice to -1 instead
        // of being stored.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** The same id and the same items in the same order. */
    public boolean isSamePlaylist(Playlist other) {
        // The cheap checks come first, id and then length; after that each item is compared
        // through AudioItem.isSameItem in order, so the same tracks in another order count as a
        // different list.
        if (other == null || playlistId == null || !playlistId.equals(other.playlistId) || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameItem(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }
}
