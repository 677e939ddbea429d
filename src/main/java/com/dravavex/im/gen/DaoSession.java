/*
 * Builds one DAO each for the user, invite-message and join-student entities on a shared Database.
 * It registers each DAO under its entity class so the session can route operations by class. The
 * constructor needs a config map holding entries for all three DAO classes. Each config is cloned
 * so the identity scope set up on it applies to this session rather than to the shared map entry.
 * clear() empties those scopes, and the getters return the DAOs created once in the constructor.
 */
package com.dravavex.im.gen;

import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;
import com.dravavex.im.ui.model.notice.JoinStudentToEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 数据库会话类
 */

public class DaoSession extends AbstractDaoSession {


    private final DaoConfig baseUserEntityDaoConfig;
    private final DaoConfig inviteMessageEntityDaoConfig;
    private final DaoConfig joinStudentToEntityDaoConfig;

    private final BaseUserEntityDao baseUserEntityDao;
    private final InviteMessageEntityDao inviteMessageEntityDao;
    private final JoinStudentToEntityDao joinStudentToEntityDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap){
        super(db);

        // If the map has no entry for this DAO class, get returns null and this line throws a
        // NullPointerException.
        baseUserEntityDaoConfig = daoConfigMap.get(BaseUserEntityDao.class).clone();
        // The IdentityScopeType decides whether entities loaded through this DAO are cached by key
        // and reused within the session.
        baseUserEntityDaoConfig.initIdentityScope(type);

        inviteMessageEntityDaoConfig = daoConfigMap.get(InviteMessageEntityDao.class).clone();
        inviteMessageEntityDaoConfig.initIdentityScope(type);

        joinStudentToEntityDaoConfig = daoConfigMap.get(JoinStudentToEntityDao.class).clone();
        joinStudentToEntityDaoConfig.initIdentityScope(type);

        // Configs are prepared first because each DAO is built from its finished config plus this
        // session.
        baseUserEntityDao = new BaseUserEntityDao(baseUserEntityDaoConfig, this);
        inviteMessageEntityDao = new InviteMessageEntityDao(inviteMessageEntityDaoConfig, this);
        joinStudentToEntityDao = new JoinStudentToEntityDao(joinStudentToEntityDaoConfig, this);

        registerDao(BaseUserEntity.class, baseUserEntityDao);
        registerDao(InviteMessageEntity.class, inviteMessageEntityDao);
        registerDao(JoinStudentToEntity.class, joinStudentToEntityDao);

    }

    /**
     * Only the in-memory identity caches are emptied; database rows are not touched.
     */
    public void clear() {
        baseUserEntityDaoConfig.clearIdentityScope();
        inviteMessageEntityDaoConfig.clearIdentityScope();
        joinStudentToEntityDaoConfig.clearIdentityScope();
    }

    public BaseUserEntityDao getBaseUserEntityDao() {
        return baseUserEntityDao;
    }

    public InviteMessageEntityDao getInviteMessageEntityDao() {
        return inviteMessageEntityDao;
    }

    public JoinStudentToEntityDao getJoinStudentToEntityDao() {
        return joinStudentToEntityDao;
    }
}
