/*
 * Holds one track's URI and descriptive fields and moves them between components as a Parcelable,
 * writing and reading the fields in one fixed order. Its predicates sort the URI by prefix,
 * compared without regard to case, to tell remote, local, resource and live-stream items apart.
 */
package com.mivorio.dev483435.app956420;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a Playlist. The duration is in seconds, 0 when unknown.
 */
public class AudioItem implements Parcelable {
    public String uri;
    public String title;
    public String artist;
    public String album;
    public String date;
    public String description;
    public int duration;

    public AudioItem(String uri, String title, String artist, String album, String date, String description, int duration) {
        this.uri = uri;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.date = date;
        this.description = description;
        this.duration = duration;
    }

    protected AudioItem(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Changing one side alone
        // shifts every later field.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
    }

    /** Items are the same when they play the same URI. */
    public boolean isSameItem(AudioItem other) {
        // An item with a null URI matches nothing, not even itself.
        return other != null && uri != null && uri.equals(other.uri);
    }

    public boolean isRemote() {
        return hasScheme("http:") || hasScheme("https:");
    }

    public boolean isLocal() {
        // A bare absolute path such as /sdcard/a.mp3 counts as local even without a file: prefix.
        return hasScheme("file:") || (uri != null && uri.startsWith("/"));
    }

    public boolean isResource() {
        return hasScheme("android.resource:");
    }

    /** A remote stream with no end: its URI names a stream playlist rather than a file. */
    public boolean isLiveStream() {
        if (!isRemote()) {
            return false;
        }
        String path = android.net.Uri.parse(uri).getPath();
        path = path == null ? "" : path.toLowerCase(java.util.Locale.US);
        return path.endsWith(".m3u8") || path.endsWith(".m3u") || path.endsWith(".pls");
    }

    private boolean hasScheme(String scheme) {
        return uri != null && uri.regionMatches(true, 0, scheme, 0, scheme.length());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(date);
        out.writeString(description);
        out.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
