/*
 * Opens the SQLite database named "video-db" through greenDAO's DevOpenHelper, runs
 * MigrationHelper on the VideoDao table, and returns a fresh DaoSession over that database. Each
 * call builds a new helper and session.
 */
package com.ab.video.player.music.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ab.video.player.music.database.entities.DaoMaster;
import com.ab.video.player.music.database.entities.DaoSession;
import com.ab.video.player.music.database.entities.VideoDao;

public class SQLiteInit {

    public DaoSession getDb(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "video-db");
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the database cannot be opened, the method returns null, so callers must check the
        // result. A failed migration is only printed, and a session is still returned.
        if (db == null) {
            return null;
        }
        try {
            MigrationHelper.migrate(db, VideoDao.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
}
