/*
 * Maps JoinStudentToEntity objects to rows of a three-column SQLite table that links a user index
 * to a notice id, on top of greenDAO's AbstractDao. The static createTable and dropTable methods
 * create and remove the table. bindValues writes an entity into an insert or update statement, and
 * the readEntity overloads turn a cursor row back into an entity. updateKeyAfterInsert copies the
 * row id that SQLite assigned back into the entity. All of these share one column layout: position
 * 0 is the id, 1 the user index and 2 the notice id.
 */
package com.dravavex.im.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravavex.im.ui.model.notice.JoinStudentToEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "JOIN_STUDENT_TO_ENTITY" (用户与通知的关联).
 */
public class JoinStudentToEntityDao extends AbstractDao<JoinStudentToEntity, Long> {

    public static final String TABLENAME = "JOIN_STUDENT_TO_ENTITY";

    /**
     * Properties of entity JoinStudentToEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal of each Property is its column position, which readKey and readEntity add to
         * the cursor offset; only Id is flagged as the primary key, and it is stored under the
         * column name _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserIndex = new Property(1, Long.class, "userIndex", false, "USER_INDEX");
        public final static Property NoticeId = new Property(2, Long.class, "noticeId", false, "NOTICE_ID");
    }

    public JoinStudentToEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so it aliases the SQLite rowid; no other constraint is
        // declared, so the same user and notice pair can be stored more than once.
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_STUDENT_TO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_INDEX\" INTEGER ," + // 1: userIndex
                "\"NOTICE_ID\" INTEGER );"); // 2: noticeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOIN_STUDENT_TO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinStudentToEntity entity) {
        // The statement is reused, so clearing comes first: a null field is simply not bound and
        // stays NULL instead of keeping the previous entity's value, and a null id lets SQLite
        // pick the row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, so column 0 binds at 1, column 1 at 2 and column 2 at 3.
            stmt.bindLong(1, id);
        }
        Long userIndex = entity.getUserIndex();
        if (userIndex != null) {
            stmt.bindLong(2, userIndex);
        }
        Long noticeId = entity.getNoticeId();
        if (noticeId != null) {
            stmt.bindLong(3, noticeId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinStudentToEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so with offset 3 the key is
        // read from column 3 and the notice id from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public JoinStudentToEntity readEntity(Cursor cursor, int offset) {
        JoinStudentToEntity entity = new JoinStudentToEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userIndex
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // noticeId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, JoinStudentToEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserIndex(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setNoticeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(JoinStudentToEntity entity, long rowId) {
        // Stores the row id returned by the insert, so an entity saved with a null id has its id
        // set afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(JoinStudentToEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(JoinStudentToEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
