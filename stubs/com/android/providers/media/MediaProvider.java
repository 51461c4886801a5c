/*
 * Stand-in for Android's MediaStore provider (authority "media"), a host program that Robolectric
 * lacks. It is not in the app's manifest: the start and the tests register it and scan one folder.
 * It answers MediaStore's video, audio and images tables (and their ".../<id>" item URIs) with the
 * caller's projection, selection, selection args and sort order from its own in-memory SQLite
 * tables, filled from the files of the folder: path, name, size and MIME type from the file,
 * duration and artist read with MediaMetadataRetriever.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

    private static final String[] TABLES = {"video", "audio", "images"};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : TABLES) {
            // The tables hold only the columns created here, so a query naming any other
            // MediaStore column fails with an SQLite error in this stub, where Android's media
            // provider would answer it.
            db.execSQL("CREATE TABLE " + table + " ("
                    + MediaStore.MediaColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + MediaStore.MediaColumns.DATA + " TEXT, "
                    + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                    + MediaStore.MediaColumns.TITLE + " TEXT, "
                    + MediaStore.MediaColumns.SIZE + " INTEGER, "
                    + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                    + MediaStore.Audio.Media.IS_MUSIC + " INTEGER DEFAULT 0, "
                    + MediaStore.MediaColumns.DURATION + " INTEGER, "
                    + MediaStore.MediaColumns.ARTIST + " TEXT, "
                    + MediaStore.Audio.Media.ALBUM_ID + " INTEGER DEFAULT 0, "
                    + MediaStore.MediaColumns.DATE_ADDED + " INTEGER, "
                    + MediaStore.MediaColumns.DATE_TAKEN + " INTEGER)");
        }
        return true;
    }

    /** Empties the tables and fills them from the files under folder (recursively). */
    public void scan(File folder) throws IOException {
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
        add(folder);
    }

    private void add(File file) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            Arrays.sort(children);
            for (File child : children) {
                add(child);
            }
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (mime == null) {
            return;
        }
        String table;
        if (mime.startsWith("video/")) {
            table = "video";
        } else if (mime.startsWith("audio/")) {
            table = "audio";
        } else if (mime.startsWith("image/")) {
            table = "images";
        } else {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, dot < 0 ? name : name.substring(0, dot));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.Audio.Media.IS_MUSIC, table.equals("audio") ? 1 : 0);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (!table.equals("images")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.DURATION, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            values.put(MediaStore.MediaColumns.ARTIST, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            retriever.release();
        }
        db.insert(table, null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        return db.query(path.get(1), projection, where(path, selection), args(path, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(uri.getPathSegments().get(1), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        return db.update(path.get(1), values, where(path, selection), args(path, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        return db.delete(path.get(1), where(path, selection), args(path, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI in this stub, unlike Android's media provider, which gives
        // the MIME type of the item or collection.
        return null;
    }

    // An item URI (content://media/<volume>/<table>/media/<id>) adds "_id = ?" before the caller's selection.
    private static String where(List<String> path, String selection) {
        if (path.size() < 4) {
            return selection;
        }
        return MediaStore.MediaColumns._ID + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] args(List<String> path, String[] selectionArgs) {
        if (path.size() < 4) {
            return selectionArgs;
        }
        String[] all = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        all[0] = path.get(3);
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
        }
        return all;
    }
}
