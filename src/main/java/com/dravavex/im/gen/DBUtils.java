/*
 * Static helpers over the greenDAO session held by ImApplication, storing user records keyed by id
 * and invite messages keyed by title. Each call fetches its DAO afresh from the application's
 * session, so nothing is cached here. The insert methods look up an existing row with the matching
 * query method, delete it, then insert, so a later insert replaces an earlier one with the same
 * key.
 */
package com.dravavex.im.gen;

import com.dravavex.im.base.ImApplication;
import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;

import java.util.List;

/**
 * 数据库的关联操作类
 */
public class DBUtils {

    public static void insertUser(BaseUserEntity entity) {
        BaseUserEntityDao dao = ImApplication.getInstance().getDaoSession().getBaseUserEntityDao();
        // queryUser runs twice, once to test for a row and once to fetch the row to delete.
        if (queryUser(entity.getId()) != null) {
            dao.delete(queryUser(entity.getId()));
        }
        dao.insert(entity);
    }

    public static BaseUserEntity queryUser(String id){
        BaseUserEntityDao dao = ImApplication.getInstance().getDaoSession().getBaseUserEntityDao();
        // Only the first match is returned; other rows with the same id are ignored, and an empty
        // result yields null.
        List<BaseUserEntity> list = dao.queryBuilder().where(BaseUserEntityDao.Properties.Id.eq(id)).list();
        if(list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }
    }

    public static List<BaseUserEntity> loadAllUser(){
        BaseUserEntityDao dao = ImApplication.getInstance().getDaoSession().getBaseUserEntityDao();
        return dao.loadAll();
    }

    public static void insertInviteMessage(InviteMessageEntity entity) {
        InviteMessageEntityDao dao = ImApplication.getInstance().getDaoSession().getInviteMessageEntityDao();
        // Matching is by title alone, so two different messages with the same title replace each
        // other.
        if (queryInviteMessage(entity.getTitle()) != null) {
            dao.delete(queryInviteMessage(entity.getTitle()));
        }
        dao.insert(entity);
    }

    public static InviteMessageEntity queryInviteMessage(String title){
        InviteMessageEntityDao dao = ImApplication.getInstance().getDaoSession().getInviteMessageEntityDao();
        List<InviteMessageEntity> list = dao.queryBuilder().where(InviteMessageEntityDao.Properties.Title.eq(title)).list();
        if(list.size() > 0){
            return list.get(0);
        } else {
            return null;
        }
    }

    public static List<InviteMessageEntity> loadAllInviteMessage(){
        InviteMessageEntityDao dao = ImApplication.getInstance().getDaoSession().getInviteMessageEntityDao();
        return dao.loadAll();
    }

    /**
     * Removes every invite message row; user rows are untouched.
     */
    public static void cleanAllInviteMessage(){
        InviteMessageEntityDao dao = ImApplication.getInstance().getDaoSession().getInviteMessageEntityDao();
        dao.deleteAll();
    }

    /**
     * greenDAO deletes by the entity's key, so the passed object only needs its key set to match a
     * stored row.
     */
    public static void deleteInviteMessage(InviteMessageEntity entity) {
        InviteMessageEntityDao dao = ImApplication.getInstance().getDaoSession().getInviteMessageEntityDao();
        dao.delete(entity);
    }
}
