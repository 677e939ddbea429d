/*
 * Maps InviteMessageEntity objects to rows of INVITE_MESSAGE_ENTITY for greenDAO and finds which
 * of those rows belong to a given user. Writes go through bindValues and, after an insert,
 * updateKeyAfterInsert. Reads go through readKey and the two readEntity methods, all following the
 * column order of Properties and createTable. The per-user lookup joins through the
 * JoinStudentToEntity table, matching its NoticeId to this table's id and its UserIndex to the
 * requested index. The built query is kept in a field for reuse.
 */
package com.dravavex.im.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravavex.im.ui.model.notice.InviteMessageEntity;
import com.dravavex.im.ui.model.notice.JoinStudentToEntity;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "INVITE_MESSAGE_ENTITY" (好友/群通知).
 */
public class InviteMessageEntityDao extends AbstractDao<InviteMessageEntity, Long> {

    public static final String TABLENAME = "INVITE_MESSAGE_ENTITY";

    /**
     * Properties of entity InviteMessageEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a nullable Long in the _id column. A null id lets SQLite choose the row id on
         * insert, and updateKeyAfterInsert then copies it into the entity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        /**
         * FROM is an SQL keyword, which is why createTable quotes this column name.
         */
        public final static Property From = new Property(2, String.class, "from", false, "FROM");
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
        public final static Property Reason = new Property(4, String.class, "reason", false, "REASON");
        public final static Property Status = new Property(5, String.class, "status", false, "STATUS");
        public final static Property GroupId = new Property(6, String.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(7, String.class, "groupName", false, "GROUP_NAME");
        public final static Property GroupInviter = new Property(8, String.class, "groupInviter", false, "GROUP_INVITER");
    }

    /**
     * Built on the first call of _queryBaseUserEntity_EntityNotice and reused afterwards. Its
     * creation is guarded by this DAO's monitor.
     */
    private Query<InviteMessageEntity> baseUserEntity_EntityNoticeQuery;

    public InviteMessageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"INVITE_MESSAGE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: title
                "\"FROM\" TEXT ," + // 2: from
                "\"TIME\" INTEGER NOT NULL ," + // 3: time
                "\"REASON\" TEXT ," + // 4: reason
                "\"STATUS\" TEXT ," + // 5: status
                "\"GROUP_ID\" TEXT ," + // 6: groupId
                "\"GROUP_NAME\" TEXT ," + // 7: groupName
                "\"GROUP_INVITER\" TEXT );"); // 8: groupInviter
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INVITE_MESSAGE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InviteMessageEntity entity) {
        // Clears bindings left from the previous use of the cached statement, so fields skipped
        // below bind as NULL.
        stmt.clearBindings();

        // A null id stays unbound, that is NULL, so SQLite assigns a fresh row id; a non-null id
        // targets that exact row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(3, from);
        }
        // time is a primitive long and is always bound, matching its NOT NULL column.
        stmt.bindLong(4, entity.getTime());
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(5, reason);
        }
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(7, groupId);
        }
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(8, groupName);
        }
        String groupInviter = entity.getGroupInviter();
        if (groupInviter != null) {
            stmt.bindString(9, groupInviter);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InviteMessageEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike BaseUserEntityDao, the key column here can be NULL, so a null column yields a
        // null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public InviteMessageEntity readEntity(Cursor cursor, int offset) {
        InviteMessageEntity entity = new InviteMessageEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // from
            cursor.getLong(offset + 3), // time
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // reason
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // groupId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // groupName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // groupInviter
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, InviteMessageEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFrom(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
        entity.setReason(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGroupId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGroupName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGroupInviter(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(InviteMessageEntity entity, long rowId) {
        // rowId is the row id SQLite gave the new row, and since _id is an INTEGER PRIMARY KEY it
        // is also the key. For example, an entity inserted with a null id that lands in row 12
        // leaves with id 12.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(InviteMessageEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InviteMessageEntity entity) {
        // A null id means the entity has not been stored, so greenDAO's save() inserts it; a
        // non-null id makes save() update instead.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "entityNotice" to-many relationship of BaseUserEntity. */
    public List<InviteMessageEntity> _queryBaseUserEntity_EntityNotice(Long userIndex) {
        // Locking this DAO ensures the query is built only once, even when several threads call
        // this method at the same time.
        synchronized (this) {
            if (baseUserEntity_EntityNoticeQuery == null) {
                QueryBuilder<InviteMessageEntity> queryBuilder = queryBuilder();
                // join with a destination property matches that property,
                // JoinStudentToEntity.NoticeId, against this entity's primary key _id. The where
                // clause on the joined table keeps only link rows whose UserIndex equals the given
                // index.
                queryBuilder.join(JoinStudentToEntity.class, JoinStudentToEntityDao.Properties.NoticeId)
                    .where(JoinStudentToEntityDao.Properties.UserIndex.eq(userIndex));
                baseUserEntity_EntityNoticeQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a Query instance owned by the calling thread, so setting its
        // parameter cannot disturb the same query in use on another thread.
        Query<InviteMessageEntity> query = baseUserEntity_EntityNoticeQuery.forCurrentThread();
        // The value built into the query is the first caller's index, so parameter 0, the only
        // where parameter, is reset on every call. For example, a first call with 7 builds the
        // query with 7, and a later call with 9 overwrites parameter 0 with 9 before listing.
        query.setParameter(0, userIndex);
        return query.list();
    }

}
