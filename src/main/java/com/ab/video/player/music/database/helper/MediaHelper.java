/*
 * Answers media queries over VIDEO through the session's VideoDao. The type lists start from
 * ofType, and the sorted ones add one ORDER BY through ordered. update and delete first call
 * exists, so a Video with no id or no row returns false without reaching the DAO.
 */
package com.ab.video.player.music.database.helper;

import com.ab.video.player.music.database.entities.DaoSession;
import com.ab.video.player.music.database.entities.Video;
import com.ab.video.player.music.database.entities.VideoDao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The media library in "video-db": one table for both kinds, type 1 = video, 0 = audio.
 */
public class MediaHelper {

    private static final int VIDEO = 1;
    private static final int AUDIO = 0;

    private final VideoDao videoDao;

    /**
     * Takes the DAO once; every query below goes through that session.
     */
    public MediaHelper(DaoSession daoSession) {
        videoDao = daoSession.getVideoDao();
    }

    // The scanner adds every file on each run; a path already in the table keeps its row.
    public void insertIfNotExists(Video video) {
        // The count check keeps inserts from hitting the unique DATA index, which rejects a second
        // row for the same path.
        if (videoDao.queryBuilder().where(VideoDao.Properties.Data.eq(video.data)).count() == 0) {
            videoDao.insert(video);
        }
    }

    public List<Video> getVideos() {
        return ofType(VIDEO).list();
    }

    public List<Video> getAudios() {
        return ofType(AUDIO).list();
    }

    // In the order of the ids; ids whose row is gone are skipped.
    public List<Video> getVideos(ArrayList<Long> ids) {
        List<Video> videos = new ArrayList<>();
        for (Long id : ids) {
            // One query per id, so 50 ids run 50 lookups; unique() gives null when no row matches.
            Video video = videoDao.queryBuilder().where(VideoDao.Properties.Id.eq(id)).unique();
            if (video != null) {
                videos.add(video);
            }
        }
        return videos;
    }

    public List<Video> getVideosOrderByName(boolean ascending) {
        return ordered(VIDEO, VideoDao.Properties.Name, ascending);
    }

    public List<Video> getVideosOrderByDuration(boolean ascending) {
        return ordered(VIDEO, VideoDao.Properties.Duration, ascending);
    }

    public List<Video> getVideosOrderBySize(boolean ascending) {
        return ordered(VIDEO, VideoDao.Properties.Size, ascending);
    }

    public List<Video> getAudiosOrderByName(boolean ascending) {
        return ordered(AUDIO, VideoDao.Properties.Name, ascending);
    }

    public List<Video> getAudiosOrderByDuration(boolean ascending) {
        return ordered(AUDIO, VideoDao.Properties.Duration, ascending);
    }

    public List<Video> getAudiosOrderBySize(boolean ascending) {
        return ordered(AUDIO, VideoDao.Properties.Size, ascending);
    }

    // True when the row was there and was written.
    public boolean update(Video video) {
        if (!exists(video)) {
            return false;
        }
        try {
            // Any exception from the write is printed and reported as false rather than thrown to
            // the caller.
            videoDao.update(video);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // True when the row was there and is gone.
    public boolean delete(Video video) {
        if (!exists(video)) {
            return false;
        }
        // Deletes by id only; the passed Video's other fields play no part.
        videoDao.deleteByKey(video.id);
        return true;
    }

    private boolean exists(Video video) {
        // A null id short-circuits before any query runs.
        return video.id != null
                && videoDao.queryBuilder().where(VideoDao.Properties.Id.eq(video.id)).count() > 0;
    }

    private QueryBuilder<Video> ofType(int type) {
        return videoDao.queryBuilder().where(VideoDao.Properties.Type.eq(type));
    }

    /**
     * Example: ordered(VIDEO, Size, false) lists type-1 rows by SIZE descending, largest first.
     */
    private List<Video> ordered(int type, Property property, boolean ascending) {
        QueryBuilder<Video> builder = ofType(type);
        if (ascending) {
            builder.orderAsc(property);
        } else {
            builder.orderDesc(property);
        }
        return builder.list();
    }
}
