/*
 * Holds one profile record that carries both person fields and group fields, serializable and
 * persisted by greenDAO through BaseUserEntityDao. Most members are plain field accessors;
 * getNickname is the exception, preferring a non-empty remark over the stored nickname. After
 * __setDaoSession attaches a DaoSession, delete, refresh and update act through that session's
 * BaseUserEntityDao, and getEntityNotice lazily loads InviteMessageEntity rows by passing index to
 * a query. Until a session is attached, and again after deserialization because both session
 * fields are transient, those four methods throw DaoException.
 */
package com.dravavex.im.ui.model;

import android.text.TextUtils;

import com.dravavex.im.gen.BaseUserEntityDao;
import com.dravavex.im.gen.DaoSession;
import com.dravavex.im.gen.InviteMessageEntityDao;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class BaseUserEntity implements Serializable {

    /**
     * With the version fixed, a change to the fields does not by itself stop earlier serialized
     * instances from deserializing; changing this value does.
     */
    static final long serialVersionUID = 47L;

    /**
     * Defaults to the creation time in milliseconds, so objects built with the no-argument
     * constructor in the same millisecond share an index; the full constructor overwrites it.
     * getEntityNotice passes this value to its query, which ties invite messages to this record.
     */
    private long index = System.currentTimeMillis();

    protected String id;
    protected String age;
    protected String areaId;
    protected String avatar;
    protected String coordClear;
    protected String coordinate;

    //区分公司和群组
    protected String company;
    protected String created;
    protected String inc;

    /**
     * Each of these three flags has two accessor pairs, isX/setX and getIsX/setIsX, that read and
     * write the same field, so either pair may be used.
     */
    protected boolean isBanned;
    protected boolean isBlacklist;
    protected boolean isBuddy;

    protected String loginName;
    protected String modified;
    protected String name;
    protected String nickname;
    protected int openable;
    protected String position;
    protected String qrUrl;
    protected String remark;
    protected String sex;
    protected String signature;

    private String membership;
    private String orgId;


    private String memo;
    private String groupId;   //用户所在的群id
    private String userId;    //自己的id
    private int hinder;        //是否接收群消息
    private int top;        //是否置顶
    private long noticeAt;

    private String descr;   //备注

    private String notice;  //群公告

    private String joinConfirm;    //入群是否需认证

    private String inviteConfirm;  //邀请成员进群是否需认证

    private String allowInvites;

    /**
     * Held as a String while count is an int, so comparing the member count against this limit
     * needs the string parsed first.
     */
    private String maxUsers;  //群组总人数上限
    private String maxOrg;

    private int count;          //群组人数

    /**
     * Null means not loaded yet; getEntityNotice fills it on first access and resetEntityNotice
     * clears it. Neither constructor sets it.
     */
    private List<InviteMessageEntity> entityNotice;

    private int buddyCount;
    private String genre;
    private int maxDuration;

    /**
     * Leaves index at the current time and every other field at its default; the object starts
     * detached from any DAO session.
     */
    public BaseUserEntity() {
    }
    /**
     * Copies each argument into the field of the same name and nothing else, so entityNotice,
     * daoSession and myDao stay unset and the object is detached. The parameter order is not the
     * field order (company comes after signature, isBanned after orgId), so positional calls must
     * follow this list.
     */
    public BaseUserEntity(long index, String id, String age, String areaId,
            String avatar, String coordClear, String coordinate, String created,
            String inc, boolean isBlacklist, boolean isBuddy, String loginName,
            String modified, String name, String nickname, int openable,
            String position, String qrUrl, String remark, String sex,
            String signature, String company, String membership, String orgId,
            boolean isBanned, String memo, String groupId, String userId,
            int hinder, int top, long noticeAt, String descr, String notice,
            String joinConfirm, String inviteConfirm, String allowInvites,
            String maxUsers, String maxOrg, int count, int buddyCount,
            String genre, int maxDuration) {
        this.index = index;
        this.id = id;
        this.age = age;
        this.areaId = areaId;
        this.avatar = avatar;
        this.coordClear = coordClear;
        this.coordinate = coordinate;
        this.created = created;
        this.inc = inc;
        this.isBlacklist = isBlacklist;
        this.isBuddy = isBuddy;
        this.loginName = loginName;
        this.modified = modified;
        this.name = name;
        this.nickname = nickname;
        this.openable = openable;
        this.position = position;
        this.qrUrl = qrUrl;
        this.remark = remark;
        this.sex = sex;
        this.signature = signature;
        this.company = company;
        this.membership = membership;
        this.orgId = orgId;
        this.isBanned = isBanned;
        this.memo = memo;
        this.groupId = groupId;
        this.userId = userId;
        this.hinder = hinder;
        this.top = top;
        this.noticeAt = noticeAt;
        this.descr = descr;
        this.notice = notice;
        this.joinConfirm = joinConfirm;
        this.inviteConfirm = inviteConfirm;
        this.allowInvites = allowInvites;
        this.maxUsers = maxUsers;
        this.maxOrg = maxOrg;
        this.count = count;
        this.buddyCount = buddyCount;
        this.genre = genre;
        this.maxDuration = maxDuration;
    }



    public String getCompany() {
        return company;
    }
    public void setCompany(String company) {
        this.company = company;
    }

    public boolean isBanned() {
        return isBanned;
    }

    public void setBanned(boolean banned) {
        isBanned = banned;
    }

    public String getMembership() {
        return membership;
    }

    public void setMembership(String membership) {
        this.membership = membership;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCoordClear() {
        return coordClear;
    }

    public void setCoordClear(String coordClear) {
        this.coordClear = coordClear;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInc() {
        return inc;
    }

    public void setInc(String inc) {
        this.inc = inc;
    }

    public boolean isBlacklist() {
        return isBlacklist;
    }

    public void setBlacklist(boolean blacklist) {
        isBlacklist = blacklist;
    }

    public boolean isBuddy() {
        return isBuddy;
    }

    public void setBuddy(boolean buddy) {
        isBuddy = buddy;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        // TextUtils.isEmpty treats null and the empty string alike, so a remark of null or ""
        // falls through to nickname, which may itself be null. Example: remark "Boss" with
        // nickname "Ann" returns "Boss"; remark "" returns "Ann".
        if(TextUtils.isEmpty(remark)){
            return nickname;
        }else{
            return remark;
        }
    }

    /**
     * Skips the remark override, returning the stored nickname even when a remark is set.
     */
    public String getRawNickname(){
        return nickname;
    }

    /**
     * Writes only the stored nickname; while remark is non-empty, getNickname keeps returning the
     * remark instead.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getOpenable() {
        return openable;
    }

    public void setOpenable(int openable) {
        this.openable = openable;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean getIsBlacklist() {
        return this.isBlacklist;
    }

    public void setIsBlacklist(boolean isBlacklist) {
        this.isBlacklist = isBlacklist;
    }

    public boolean getIsBuddy() {
        return this.isBuddy;
    }

    public void setIsBuddy(boolean isBuddy) {
        this.isBuddy = isBuddy;
    }

    public boolean getIsBanned() {
        return this.isBanned;
    }

    public void setIsBanned(boolean isBanned) {
        this.isBanned = isBanned;
    }

    @Override
    public String toString() {
        // Prints the raw nickname field, not the remark-preferring value that getNickname returns.
        return "BaseUserEntity{" +
                "id='" + id + '\'' +
                ", sex='" + sex + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }


    public long getIndex() {
        return index;
    }

    /**
     * Changing index changes the key getEntityNotice queries with, but a list already loaded stays
     * until resetEntityNotice clears it.
     */
    public void setIndex(long index) {
        this.index = index;
    }
    public String getMemo() {
        return memo;
    }
    public void setMemo(String memo) {
        this.memo = memo;
    }
    public String getGroupId() {
        return groupId;
    }
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public int getHinder() {
        return hinder;
    }
    public void setHinder(int hinder) {
        this.hinder = hinder;
    }
    public int getTop() {
        return top;
    }
    public void setTop(int top) {
        this.top = top;
    }
    public long getNoticeAt() {
        return noticeAt;
    }
    public void setNoticeAt(long noticeAt) {
        this.noticeAt = noticeAt;
    }
    public String getDescr() { return this.descr; }
    public void setDescr(String descr) { this.descr = descr; }
    public String getNotice() { return this.notice; }
    public void setNotice(String notice) { this.notice = notice; }

    public String getJoinConfirm() {
        return joinConfirm;
    }
    public void setJoinConfirm(String joinConfirm) {
        this.joinConfirm = joinConfirm;
    }
    public String getInviteConfirm() {
        return inviteConfirm;
    }
    public void setInviteConfirm(String inviteConfirm) {
        this.inviteConfirm = inviteConfirm;
    }
    public String getAllowInvites() {
        return allowInvites;
    }
    public void setAllowInvites(String allowInvites) {
        this.allowInvites = allowInvites;
    }
    public String getMaxUsers() {
        return maxUsers;
    }
    public void setMaxUsers(String maxUsers) {
        this.maxUsers = maxUsers;
    }
    public String getMaxOrg() {
        return maxOrg;
    }
    public void setMaxOrg(String maxOrg) {
        this.maxOrg = maxOrg;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public int getBuddyCount() {
        return this.buddyCount;
    }
    public void setBuddyCount(int buddyCount) {
        this.buddyCount = buddyCount;
    }
    public String getGenre() {
        return genre;
    }
    public void setGenre(String genre) {
        this.genre = genre;
    }
    public int getMaxDuration() {
        return maxDuration;
    }
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }


    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<InviteMessageEntity> getEntityNotice() {
        // The query below runs outside the lock, so two threads may both query; the re-check under
        // synchronized lets only the first result be stored, and both callers then return that
        // same list.
        if (entityNotice == null) {
            // The local copy keeps a concurrent __setDaoSession(null) from nulling the session
            // between this check and its use.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            InviteMessageEntityDao targetDao = daoSession.getInviteMessageEntityDao();
            // Loads the InviteMessageEntity rows linked to this record by its current index.
            List<InviteMessageEntity> entityNoticeNew = targetDao._queryBaseUserEntity_EntityNotice(index);
            synchronized (this) {
                if (entityNotice == null) {
                    entityNotice = entityNoticeNew;
                }
            }
        }
        return entityNotice;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEntityNotice() {
        // The next getEntityNotice call queries again, and throws if the entity has no session by
        // then.
        entityNotice = null;
    }

    /** Used to keep track of DAO sessions for almost free lazy loading. */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BaseUserEntityDao myDao;

    /**
     * Delete the entity from the database. Throws a {@link org.greenrobot.greendao.DaoException} if the entity is detached from a DAO context.
     */
    public void delete() {
        // myDao is null when the entity was never attached, was detached with
        // __setDaoSession(null), or was deserialized, since the field is transient.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Refresh this entity using the {@link org.greenrobot.greendao.AbstractDao}, entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the fields from the stored row, overwriting in-memory changes that were not
        // written with update.
        myDao.refresh(this);
    }

    /**
     * Update the entity in the database, using the given {@link org.greenrobot.greendao.AbstractDao}. Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values to the stored row; the setters alone change only the
        // object in memory.
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity; both fields are transient, so a deserialized copy
        // needs this call again before lazy loading or delete, refresh and update work.
        this.daoSession = daoSession;
        // myDao is derived from the session here and set nowhere else, so the two change together.
        myDao = daoSession != null ? daoSession.getBaseUserEntityDao() : null;
    }

}
