/*
 * Sets up app-wide state once per process, in order: the Prefs library, the database session, the
 * rating-dialog session counter and ad initialization. The rating and ad steps run without waiting
 * for the database retry.
 */
package com.ab.video.player.music.application;

import android.app.Application;

import com.ab.video.player.music.ad.AdManager;
import com.ab.video.player.music.database.SQLiteInit;
import com.ab.video.player.music.database.entities.DaoSession;
import com.pixplicity.easyprefs.library.Prefs;

import obtevia.RateDialogHelper;

public class App extends Application {

    public DaoSession daoSession;
    public static String rate = "Rate";

    @Override
    public void onCreate() {
        super.onCreate();
        // Prefs is backed by the default shared preferences in private mode, so Prefs calls made
        // anywhere after this go to that file.
        new Prefs.Builder()
                .setContext(this)
                .setMode(MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        daoSession = new SQLiteInit().getDb(this);

        // When opening fails, a background thread retries up to 100 times, 5 ms apart. onCreate
        // returns straight away, so daoSession can still read null until a retry succeeds, and it
        // stays null if all attempts fail.
        if (daoSession == null) {
            Thread thread = new Thread(() -> {
                for (int i = 0; i < 100; i++) {

                    daoSession = new SQLiteInit().getDb(this);
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (daoSession != null) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }

            });
            thread.start();
        }

        RateDialogHelper.onNewSession(this);

        AdManager.Companion.initialize(this);

    }
}
