/*
 * Maps BaseUserEntity objects to and from rows of the BASE_USER_ENTITY SQLite table for greenDAO.
 * The same 42 columns appear in the same order in four places: the Properties ordinals, the column
 * list in createTable, the 1-based positions in bindValues, and the cursor offsets in both
 * readEntity methods, so each must change together with the others. On writes greenDAO calls
 * bindValues and then updateKeyAfterInsert. On reads it calls readKey and readEntity. attachEntity
 * hands the session kept in daoSession to each entity it attaches. The primary key is the long
 * index the caller supplies, bound on every write.
 */
package com.dravavex.im.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravavex.im.ui.model.BaseUserEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BASE_USER_ENTITY" (users and groups), keyed by the entity's index.
 */
public class BaseUserEntityDao extends AbstractDao<BaseUserEntity, Long> {

    /**
     * Matches the quoted table name used in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "BASE_USER_ENTITY";

    /**
     * Properties of entity BaseUserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal. That ordinal equals the cursor
         * offset read in readEntity and is one less than the bind position in bindValues. Index is
         * the only property flagged as primary key (fourth argument true), and it maps to the
         * quoted column INDEX.
         */
        public final static Property Index = new Property(0, long.class, "index", true, "INDEX");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Age = new Property(2, String.class, "age", false, "AGE");
        public final static Property AreaId = new Property(3, String.class, "areaId", false, "AREA_ID");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property CoordClear = new Property(5, String.class, "coordClear", false, "COORD_CLEAR");
        public final static Property Coordinate = new Property(6, String.class, "coordinate", false, "COORDINATE");
        public final static Property Created = new Property(7, String.class, "created", false, "CREATED");
        public final static Property Inc = new Property(8, String.class, "inc", false, "INC");
        /**
         * Boolean properties such as IsBlacklist are stored in INTEGER columns as 1 or 0, and any
         * non-zero value reads back as true.
         */
        public final static Property IsBlacklist = new Property(9, boolean.class, "isBlacklist", false, "IS_BLACKLIST");
        public final static Property IsBuddy = new Property(10, boolean.class, "isBuddy", false, "IS_BUDDY");
        public final static Property LoginName = new Property(11, String.class, "loginName", false, "LOGIN_NAME");
        public final static Property Modified = new Property(12, String.class, "modified", false, "MODIFIED");
        public final static Property Name = new Property(13, String.class, "name", false, "NAME");
        public final static Property Nickname = new Property(14, String.class, "nickname", false, "NICKNAME");
        /**
         * int and long properties such as Openable map to NOT NULL INTEGER columns, while every
         * String property maps to a nullable TEXT column.
         */
        public final static Property Openable = new Property(15, int.class, "openable", false, "OPENABLE");
        public final static Property Position = new Property(16, String.class, "position", false, "POSITION");
        public final static Property QrUrl = new Property(17, String.class, "qrUrl", false, "QR_URL");
        public final static Property Remark = new Property(18, String.class, "remark", false, "REMARK");
        public final static Property Sex = new Property(19, String.class, "sex", false, "SEX");
        public final static Property Signature = new Property(20, String.class, "signature", false, "SIGNATURE");
        public final static Property Company = new Property(21, String.class, "company", false, "COMPANY");
        public final static Property Membership = new Property(22, String.class, "membership", false, "MEMBERSHIP");
        public final static Property OrgId = new Property(23, String.class, "orgId", false, "ORG_ID");
        public final static Property IsBanned = new Property(24, boolean.class, "isBanned", false, "IS_BANNED");
        public final static Property Memo = new Property(25, String.class, "memo", false, "MEMO");
        public final static Property GroupId = new Property(26, String.class, "groupId", false, "GROUP_ID");
        public final static Property UserId = new Property(27, String.class, "userId", false, "USER_ID");
        public final static Property Hinder = new Property(28, int.class, "hinder", false, "HINDER");
        public final static Property Top = new Property(29, int.class, "top", false, "TOP");
        public final static Property NoticeAt = new Property(30, long.class, "noticeAt", false, "NOTICE_AT");
        public final static Property Descr = new Property(31, String.class, "descr", false, "DESCR");
        public final static Property Notice = new Property(32, String.class, "notice", false, "NOTICE");
        public final static Property JoinConfirm = new Property(33, String.class, "joinConfirm", false, "JOIN_CONFIRM");
        public final static Property InviteConfirm = new Property(34, String.class, "inviteConfirm", false, "INVITE_CONFIRM");
        public final static Property AllowInvites = new Property(35, String.class, "allowInvites", false, "ALLOW_INVITES");
        public final static Property MaxUsers = new Property(36, String.class, "maxUsers", false, "MAX_USERS");
        public final static Property MaxOrg = new Property(37, String.class, "maxOrg", false, "MAX_ORG");
        public final static Property Count = new Property(38, int.class, "count", false, "COUNT");
        public final static Property BuddyCount = new Property(39, int.class, "buddyCount", false, "BUDDY_COUNT");
        public final static Property Genre = new Property(40, String.class, "genre", false, "GENRE");
        public final static Property MaxDuration = new Property(41, int.class, "maxDuration", false, "MAX_DURATION");
    }

    /**
     * Stored from the constructor so attachEntity can give it to each entity it attaches.
     */
    private DaoSession daoSession;

    /**
     * greenDAO builds this DAO from the DaoConfig registered in DaoMaster; the session is passed
     * to the superclass and also kept here.
     */
    public BaseUserEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint gives a plain CREATE TABLE, which fails if the table already exists;
        // true adds IF NOT EXISTS so the call does nothing in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column names are double-quoted because INDEX is an SQL keyword. The trailing comments
        // give each column's ordinal, which must agree with Properties, bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"BASE_USER_ENTITY\" (" + //
                "\"INDEX\" INTEGER PRIMARY KEY NOT NULL ," + // 0: index
                "\"ID\" TEXT ," + // 1: id
                "\"AGE\" TEXT ," + // 2: age
                "\"AREA_ID\" TEXT ," + // 3: areaId
                "\"AVATAR\" TEXT ," + // 4: avatar
                "\"COORD_CLEAR\" TEXT ," + // 5: coordClear
                "\"COORDINATE\" TEXT ," + // 6: coordinate
                "\"CREATED\" TEXT ," + // 7: created
                "\"INC\" TEXT ," + // 8: inc
                "\"IS_BLACKLIST\" INTEGER NOT NULL ," + // 9: isBlacklist
                "\"IS_BUDDY\" INTEGER NOT NULL ," + // 10: isBuddy
                "\"LOGIN_NAME\" TEXT ," + // 11: loginName
                "\"MODIFIED\" TEXT ," + // 12: modified
                "\"NAME\" TEXT ," + // 13: name
                "\"NICKNAME\" TEXT ," + // 14: nickname
                "\"OPENABLE\" INTEGER NOT NULL ," + // 15: openable
                "\"POSITION\" TEXT ," + // 16: position
                "\"QR_URL\" TEXT ," + // 17: qrUrl
                "\"REMARK\" TEXT ," + // 18: remark
                "\"SEX\" TEXT ," + // 19: sex
                "\"SIGNATURE\" TEXT ," + // 20: signature
                "\"COMPANY\" TEXT ," + // 21: company
                "\"MEMBERSHIP\" TEXT ," + // 22: membership
                "\"ORG_ID\" TEXT ," + // 23: orgId
                "\"IS_BANNED\" INTEGER NOT NULL ," + // 24: isBanned
                "\"MEMO\" TEXT ," + // 25: memo
                "\"GROUP_ID\" TEXT ," + // 26: groupId
                "\"USER_ID\" TEXT ," + // 27: userId
                "\"HINDER\" INTEGER NOT NULL ," + // 28: hinder
                "\"TOP\" INTEGER NOT NULL ," + // 29: top
                "\"NOTICE_AT\" INTEGER NOT NULL ," + // 30: noticeAt
                "\"DESCR\" TEXT ," + // 31: descr
                "\"NOTICE\" TEXT ," + // 32: notice
                "\"JOIN_CONFIRM\" TEXT ," + // 33: joinConfirm
                "\"INVITE_CONFIRM\" TEXT ," + // 34: inviteConfirm
                "\"ALLOW_INVITES\" TEXT ," + // 35: allowInvites
                "\"MAX_USERS\" TEXT ," + // 36: maxUsers
                "\"MAX_ORG\" TEXT ," + // 37: maxOrg
                "\"COUNT\" INTEGER NOT NULL ," + // 38: count
                "\"BUDDY_COUNT\" INTEGER NOT NULL ," + // 39: buddyCount
                "\"GENRE\" TEXT ," + // 40: genre
                "\"MAX_DURATION\" INTEGER NOT NULL );"); // 41: maxDuration
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BASE_USER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BaseUserEntity entity) {
        // greenDAO reuses prepared statements, so bindings left from the previous entity are
        // cleared first. A null String field below is then simply skipped and binds as SQL NULL
        // instead of an old value.
        stmt.clearBindings();
        // The index is always bound, so an insert uses the caller's value as the row key.
        // Inserting two entities that both carry index 0 violates the primary key unless the
        // insert replaces rows.
        stmt.bindLong(1, entity.getIndex());
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(3, age);
        }
        String areaId = entity.getAreaId();
        if (areaId != null) {
            stmt.bindString(4, areaId);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
        String coordClear = entity.getCoordClear();
        if (coordClear != null) {
            stmt.bindString(6, coordClear);
        }
        String coordinate = entity.getCoordinate();
        if (coordinate != null) {
            stmt.bindString(7, coordinate);
        }
        String created = entity.getCreated();
        if (created != null) {
            stmt.bindString(8, created);
        }
        String inc = entity.getInc();
        if (inc != null) {
            stmt.bindString(9, inc);
        }
        // Booleans are written as 1L or 0L; readEntity turns them back with getShort(...) != 0.
        stmt.bindLong(10, entity.getIsBlacklist() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsBuddy() ? 1L: 0L);
        String loginName = entity.getLoginName();
        if (loginName != null) {
            stmt.bindString(12, loginName);
        }
        String modified = entity.getModified();
        if (modified != null) {
            stmt.bindString(13, modified);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(14, name);
        }
        // The raw nickname is stored; getNickname() would hand back the remark instead.
        String nickname = entity.getRawNickname();
        if (nickname != null) {
            stmt.bindString(15, nickname);
        }
        // Primitive fields are bound without a null check, matching their NOT NULL columns. For
        // example, getOpenable() goes to position 16, which is column ordinal 15, OPENABLE.
        stmt.bindLong(16, entity.getOpenable());
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(17, position);
        }
        String qrUrl = entity.getQrUrl();
        if (qrUrl != null) {
            stmt.bindString(18, qrUrl);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(19, remark);
        }
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(20, sex);
        }
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(21, signature);
        }
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(22, company);
        }
        String membership = entity.getMembership();
        if (membership != null) {
            stmt.bindString(23, membership);
        }
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(24, orgId);
        }
        // isBanned goes to position 25, column ordinal 24, using the same 1/0 encoding as the
        // other booleans.
        stmt.bindLong(25, entity.getIsBanned() ? 1L: 0L);
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(26, memo);
        }
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(27, groupId);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(28, userId);
        }
        // hinder, top and noticeAt fill positions 29 to 31 unconditionally; noticeAt and index are
        // the only long-valued columns.
        stmt.bindLong(29, entity.getHinder());
        stmt.bindLong(30, entity.getTop());
        stmt.bindLong(31, entity.getNoticeAt());
        String descr = entity.getDescr();
        if (descr != null) {
            stmt.bindString(32, descr);
        }
        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(33, notice);
        }
        String joinConfirm = entity.getJoinConfirm();
        if (joinConfirm != null) {
            stmt.bindString(34, joinConfirm);
        }
        String inviteConfirm = entity.getInviteConfirm();
        if (inviteConfirm != null) {
            stmt.bindString(35, inviteConfirm);
        }
        String allowInvites = entity.getAllowInvites();
        if (allowInvites != null) {
            stmt.bindString(36, allowInvites);
        }
        String maxUsers = entity.getMaxUsers();
        if (maxUsers != null) {
            stmt.bindString(37, maxUsers);
        }
        String maxOrg = entity.getMaxOrg();
        if (maxOrg != null) {
            stmt.bindString(38, maxOrg);
        }
        stmt.bindLong(39, entity.getCount());
        stmt.bindLong(40, entity.getBuddyCount());
        String genre = entity.getGenre();
        if (genre != null) {
            stmt.bindString(41, genre);
        }
        // Position 42 is the last placeholder, column ordinal 41, MAX_DURATION.
        stmt.bindLong(42, entity.getMaxDuration());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BaseUserEntity entity) {
        // Wraps the raw Android statement so both overloads share the single binding routine
        // above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(BaseUserEntity entity) {
        // Runs the superclass attach first, then gives the entity daoSession. greenDAO entities
        // use that session to resolve their relations, such as the entityNotice list queried
        // through InviteMessageEntityDao.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's slice of the row. INDEX is NOT NULL, so no
        // isNull check is made and the returned Long is never null.
        return cursor.getLong(offset + 0);
    }

    /**
     * Builds a fresh entity from the current cursor row. offset is where this entity's columns
     * start, which is non-zero when they follow other columns in a joined result. With offset 5,
     * for example, maxDuration is read from cursor column 46.
     */
    @Override
    public BaseUserEntity readEntity(Cursor cursor, int offset) {
        // Each nullable TEXT column is checked with isNull so SQL NULL becomes Java null. The
        // constructor arguments must stay in exact column order because they are matched by
        // position only.
        BaseUserEntity entity = new BaseUserEntity( //
            cursor.getLong(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // age
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // areaId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // coordClear
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // coordinate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // created
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // inc
            cursor.getShort(offset + 9) != 0, // isBlacklist
            cursor.getShort(offset + 10) != 0, // isBuddy
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // loginName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // modified
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // name
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // nickname
            cursor.getInt(offset + 15), // openable
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // position
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // qrUrl
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // remark
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // sex
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // signature
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // company
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // membership
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // orgId
            cursor.getShort(offset + 24) != 0, // isBanned
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // memo
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // groupId
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // userId
            cursor.getInt(offset + 28), // hinder
            cursor.getInt(offset + 29), // top
            cursor.getLong(offset + 30), // noticeAt
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // descr
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // notice
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // joinConfirm
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // inviteConfirm
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // allowInvites
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // maxUsers
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // maxOrg
            cursor.getInt(offset + 38), // count
            cursor.getInt(offset + 39), // buddyCount
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // genre
            cursor.getInt(offset + 41) // maxDuration
        );
        return entity;
    }

    /**
     * Overwrites an existing instance in place using the same column mapping as the constructor
     * path above. greenDAO uses this form when it reloads an entity it already holds.
     */
    @Override
    public void readEntity(Cursor cursor, BaseUserEntity entity, int offset) {
        entity.setIndex(cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAge(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAreaId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoordClear(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCoordinate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreated(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setInc(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsBlacklist(cursor.getShort(offset + 9) != 0);
        entity.setIsBuddy(cursor.getShort(offset + 10) != 0);
        entity.setLoginName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setModified(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // Reads back the value bindValues stored from getRawNickname.
        entity.setNickname(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setOpenable(cursor.getInt(offset + 15));
        entity.setPosition(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setQrUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRemark(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSex(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSignature(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCompany(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setMembership(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setOrgId(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setIsBanned(cursor.getShort(offset + 24) != 0);
        entity.setMemo(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setGroupId(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setUserId(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setHinder(cursor.getInt(offset + 28));
        entity.setTop(cursor.getInt(offset + 29));
        entity.setNoticeAt(cursor.getLong(offset + 30));
        entity.setDescr(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setNotice(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setJoinConfirm(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setInviteConfirm(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setAllowInvites(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setMaxUsers(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setMaxOrg(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setCount(cursor.getInt(offset + 38));
        entity.setBuddyCount(cursor.getInt(offset + 39));
        entity.setGenre(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setMaxDuration(cursor.getInt(offset + 41));
    }

    /**
     * Called after an insert with SQLite's row id. Because INDEX is an INTEGER PRIMARY KEY, that
     * row id is the index value bound at position 1, so writing it back keeps the entity and the
     * row in agreement.
     */
    @Override
    protected final Long updateKeyAfterInsert(BaseUserEntity entity, long rowId) {
        entity.setIndex(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BaseUserEntity entity) {
        // Returns null only for a null entity. Otherwise the primitive index is boxed, so an index
        // of 0 comes back as 0L, not null.
        if (entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BaseUserEntity entity) {
        // The primitive index has no unset state, so the presence of a key cannot be tested. Any
        // greenDAO operation that calls hasKey on this DAO ends in this exception.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true makes greenDAO write the key back through updateKeyAfterInsert and attach
        // the entity after each insert.
        return true;
    }

}
