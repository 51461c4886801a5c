/*
 * Builds one AppDataDao and one VideoDao per session from the shared configurations. Each
 * configuration is cloned and gets its own identity scope of the requested type. Both DAOs are
 * registered by entity class, so the session's generic methods route AppData and Video to them.
 */
package com.ab.video.player.music.database.entities;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final AppDataDao appDataDao;
    private final VideoDao videoDao;

    private final DaoConfig appDataDaoConfig;
    private final DaoConfig videoDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache separate from other sessions. The map must
        // contain both DAO classes, or the clone call throws NullPointerException.
        appDataDaoConfig = daoConfigMap.get(AppDataDao.class).clone();
        appDataDaoConfig.initIdentityScope(type);

        videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
        videoDaoConfig.initIdentityScope(type);

        appDataDao = new AppDataDao(appDataDaoConfig, this);
        videoDao = new VideoDao(videoDaoConfig, this);

        registerDao(AppData.class, appDataDao);
        registerDao(Video.class, videoDao);
    }
    
    /**
     * Empties both identity caches, so later loads read rows from the database again instead of
     * returning cached objects.
     */
    public void clear() {
        appDataDaoConfig.clearIdentityScope();
        videoDaoConfig.clearIdentityScope();
    }

    public AppDataDao getAppDataDao() {
        return appDataDao;
    }

    public VideoDao getVideoDao() {
        return videoDao;
    }

}
