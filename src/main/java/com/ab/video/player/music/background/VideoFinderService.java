/*
 * Scans MediaStore for videos and music, stores them through MediaHelper, then builds thumbnails
 * and deletes rows whose files are gone, announcing progress with local broadcasts. onStartCommand
 * obtains a DaoSession, retrying on a background thread if needed, and then calls
 * startServiceWork. That method builds mediaHelper, which every scan step uses, and runs on one
 * worker thread: video scan, audio scan, broadcast, thumbnails, file validation, broadcast again,
 * then stopSelf.
 */
package com.ab.video.player.music.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ab.video.player.music.activities.MainActivity;
import com.ab.video.player.music.database.SQLiteInit;
import com.ab.video.player.music.database.entities.DaoSession;
import com.ab.video.player.music.database.entities.Video;
import com.ab.video.player.music.database.helper.MediaHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class VideoFinderService extends Service {

    private static final int NOTIFICATION_ID = 1;
    private MediaHelper mediaHelper;
    /**
     * DATA_UPDATED is sent after every 300 inserted rows and after each full pass;
     * THUMBNAIL_UPDATED is sent while thumbnails are written.
     */
    public static final String DATA_UPDATED = "DATA_UPDATED";
    public static final String THUMBNAIL_UPDATED = "THUMBNAIL_UPDATED";
    private DaoSession daoSession;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        daoSession = new SQLiteInit().getDb(this);

        // The retry thread makes up to 100 attempts, 5 ms apart, and calls startServiceWork itself
        // on success. If every attempt fails, no scan runs and stopSelf is never reached.
        if (daoSession == null) {
            Thread thread = new Thread(() -> {
                // Gives this thread a Looper so code that needs one on the current thread can run;
                // loop() is never called, so no messages are processed here.
                Looper.prepare();
                for (int i = 0; i < 100; i++) {
                    daoSession = new SQLiteInit().getDb(this);
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (daoSession != null) {
                        Thread.currentThread().interrupt();
                        startServiceWork();
                        break;
                    }
                }
            });
            thread.start();
        } else {
            startServiceWork();
        }

        // The system may recreate the service after killing it and call onStartCommand again; the
        // intent is not read, so a null one does no harm.
        return START_STICKY;
    }

    private void startServiceWork() {
        mediaHelper = new MediaHelper(daoSession);
        Handler handler = new Handler(Looper.getMainLooper());
        // The post reaches the main thread, but it only starts a new thread, so the queries and
        // file work stay off the main thread.
        handler.post(() -> {
            Thread thread = new Thread(() -> {
                Looper.prepare();
                getVideoFiles();
                getAudioFiles();

                // The same intent object is sent again after validation.
                Intent intent = new Intent(DATA_UPDATED);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    intent.setClass(getApplicationContext(), MainActivity.class);
                }

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                // The list is read back from the database after both scans, so thumbnails and
                // validation work on stored rows rather than on the cursors.
                List<Video> videoList = mediaHelper.getVideos();

                getThumbnails(videoList);
                validateFiles(videoList);

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                // The service stops after one full pass; another start command runs the whole
                // sequence again.
                stopSelf();
            });
            thread.start();
        });
    }

    // method for bind
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void getVideoFiles() {
        Video video;
        String[] projection = new String[]{MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE};
        Cursor vCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // Counts inserts since the last broadcast. With 650 videos, broadcasts go out after rows
        // 300 and 600, and the last 50 rows are announced by the broadcast in startServiceWork.
        int batchCount = 0;

        try {

            // If the query returns null or an empty cursor, the first access throws, the catch
            // below logs it, and nothing is inserted.
            vCursor.moveToFirst();
            do {

                video = new Video();
                video.duration = vCursor.getLong((vCursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                video.data = vCursor.getString(vCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                video.name = vCursor.getString(vCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                video.size = vCursor.getLong(vCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                // Video rows get type 1 and music rows get 0, which is how the two kinds are told
                // apart in the shared Video table.
                video.type = 1;
                mediaHelper.insertIfNotExists(video);
                batchCount++;

                if (batchCount >= 300) {
                    batchCount = 0;
                    Intent intent = new Intent(DATA_UPDATED);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        intent.setClass(getApplicationContext(), MainActivity.class);
                    }

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }

            } while (vCursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after an exception as well, so the cursor is closed on every path.
            if (vCursor != null) vCursor.close();
        }
    }

    private void getAudioFiles() {
        Video video;

        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.SIZE};
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Only rows with a nonzero IS_MUSIC flag are kept, sorted by title.
        Cursor aCursor = getContentResolver().query(uri, projection, MediaStore.Audio.Media.IS_MUSIC + "!= 0",
                null, "title ASC");
        int batchCount = 0;

        try {

            aCursor.moveToFirst();

            do {

                video = new Video();
                video.duration = aCursor.getLong(aCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                video.data = aCursor.getString(aCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                video.name = aCursor.getString(aCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                video.size = aCursor.getLong(aCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                video.artist = aCursor.getString(aCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                video.albumId = aCursor.getString(aCursor.getColumnIndex((MediaStore.Audio.Media.ALBUM_ID)));
                // displayName is read from the same DISPLAY_NAME column as name.
                video.displayName = aCursor.getString(aCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                video.type = 0;

                mediaHelper.insertIfNotExists(video);
                batchCount++;

                if (batchCount >= 300) {
                    batchCount = 0;
                    Intent intent = new Intent(DATA_UPDATED);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        intent.setClass(getApplicationContext(), MainActivity.class);
                    }

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }

            } while (aCursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (aCursor != null) aCursor.close();
        }
    }

    private void getThumbnails(List<Video> videosList) {
        long lastUpdatedTime = SystemClock.elapsedRealtime();
        for (int i = 0; i < videosList.size(); i++) {
            // Rows that already have a thumbnail path are skipped, so a rerun only works on new or
            // failed items.
            if (videosList.get(i).thumbnail == null || videosList.get(i).thumbnail.equals("")) {
                // A mini frame is cropped and scaled to 160x90, and the larger source bitmap is
                // recycled. When no frame can be decoded, as for music files, the result is null
                // and the row is left unchanged.
                Bitmap bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(videosList.get(i).data, MediaStore.Video.Thumbnails.MINI_KIND), 160, 90, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                if (bitmap != null) {
                    // Slashes become underscores so the whole path fits in one flat file name,
                    // e.g. /storage/a/b.mp4 becomes _storage_a_b.mp4.
                    String fileName = videosList.get(i).data.replaceAll("/", "_");
                    videosList.get(i).thumbnail = saveThumbnail(this, bitmap, fileName);
                    mediaHelper.update(videosList.get(i));

                    // Broadcasts at most about once every 500 ms, plus once for the last index; if
                    // the last row is skipped, the final thumbnails are announced by the broadcast
                    // after validation.
                    if (((SystemClock.elapsedRealtime() - lastUpdatedTime) >= 500 || i == (videosList.size() - 1))) {
                        lastUpdatedTime = SystemClock.elapsedRealtime();
                        Intent intent = new Intent(THUMBNAIL_UPDATED);

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            intent.setClass(this, MainActivity.class);
                        }

                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                }
            }
        }
    }

    /**
     * Any row whose stored path no longer exists on disk is deleted.
     */
    private void validateFiles(List<Video> filesList) {
        for (Video video : filesList) {
            File file = new File(video.data);
            if (!file.exists()) {
                mediaHelper.delete(video);
            }
        }
    }

    private String saveThumbnail(Context context, Bitmap bitmap, String fileName) {
        // All thumbnails go directly into the app's data directory, named after the media path.
        File file = new File(context.getApplicationInfo().dataDir, fileName);
        saveBitmapToPNG(bitmap, file);
        return file.getAbsolutePath();
    }

    private void saveBitmapToPNG(Bitmap bitmap, File photo) {
        try {
            // The thumbnail is redrawn onto a new ARGB_8888 bitmap before compressing; PNG is
            // lossless, so the quality value 80 has no effect.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, 0f, 0f, null);
            OutputStream stream = new FileOutputStream(photo);
            newBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
            stream.close();
        } catch (Exception e) {
            // A failed write is only logged, and saveThumbnail still returns the path, which is
            // then stored for that row.
            e.printStackTrace();
        }
    }
}
