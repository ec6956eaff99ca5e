/*
 * Keeps per-key cache records in memory and stores them in a private app file as a count followed
 * by one record per key: key, path, downloaded flag, state name and resume position. The setters
 * create a record on first use, so every key they touch ends up in the next saved file, while the
 * getters never create one. load merges into the existing map and save rewrites the whole file, so
 * the file format is fixed by the field order in save and the matching read order in load.
 */
package com.mivorio.dev483435.app956420;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache map file: each key's path, downloaded flag, state and resume position, kept in the
 * app's private files.
 */
public class AudioCacheMap {
    /**
     * A new record has an empty path, is not downloaded, has state NONE and position 0, which is
     * also what getPosition reports for an unknown key.
     */
    private static class Entry {
        String path = "";
        boolean downloaded;
        CacheItem.CacheState state = CacheItem.CacheState.NONE;
        int position;
    }

    private final Map<String, Entry> entries = new HashMap<>();

    /**
     * Gets or creates the record, so a setter on an unknown key adds that key to the map and to
     * the next saved file.
     */
    private Entry entry(String key) {
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry();
            entries.put(key, entry);
        }
        return entry;
    }

    /**
     * Adds the file's entries to this map. A missing file throws FileNotFoundException; a cancel
     * stops the reading and leaves the entries read so far.
     */
    public void load(Context context, String fileName, CancelFlag cancelFlag) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)));
        try {
            // The count read first bounds the loop, and a count of 0 or less reads nothing more. A
            // key already in the map has its fields overwritten by the file's record.
            for (int n = in.readInt(); n > 0 && (cancelFlag == null || !cancelFlag.isCancelled()); n--) {
                Entry entry = entry(in.readUTF());
                entry.path = in.readUTF();
                entry.downloaded = in.readBoolean();
                // valueOf throws IllegalArgumentException for a name that is not a CacheState, and
                // that exception is not an IOException.
                entry.state = CacheItem.CacheState.valueOf(in.readUTF());
                entry.position = in.readInt();
            }
        } finally {
            in.close();
        }
    }

    /** Writes the whole map; a cancel before the end leaves the file as it was. */
    public void save(Context context, String fileName, CancelFlag cancelFlag) throws IOException {
        // Everything is serialized into memory first, so the file is opened, and so truncated,
        // only after the loop has run to the end.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count is the map's size, and the loop then writes the records in the same field
        // order that load reads them.
        out.writeInt(entries.size());
        for (Map.Entry<String, Entry> item : entries.entrySet()) {
            if (cancelFlag != null && cancelFlag.isCancelled()) {
                return;
            }
            Entry entry = item.getValue();
            out.writeUTF(item.getKey());
            out.writeUTF(entry.path);
            out.writeBoolean(entry.downloaded);
            out.writeUTF(entry.state.name());
            out.writeInt(entry.position);
        }
        FileOutputStream file = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            bytes.writeTo(file);
        } finally {
            file.close();
        }
    }

    public void setPath(String key, String path) {
        // A null path is stored as an empty string because writeUTF cannot write null.
        entry(key).path = (path != null) ? path : "";
    }

    public void setDownloaded(String key, boolean downloaded) {
        entry(key).downloaded = downloaded;
    }

    public void setState(String key, CacheItem.CacheState state) {
        entry(key).state = state;
    }

    public void setPosition(String key, int position) {
        entry(key).position = position;
    }

    public int getPosition(String key) {
        Entry entry = entries.get(key);
        return (entry != null) ? entry.position : 0;
    }

    /** The path of a key that is downloaded and in state DOWNLOADED, else null. */
    public String getDownloadedPath(String key) {
        Entry entry = entries.get(key);
        // The flag and the state must agree: a record in state DOWNLOADED that is not marked
        // downloaded, or the reverse, yields null.
        return (entry != null && entry.downloaded && entry.state == CacheItem.CacheState.DOWNLOADED) ? entry.path : null;
    }
}
