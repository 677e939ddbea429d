/*
 * Checks under Robolectric that DBUtils keeps one row per key. A second user with the same id
 * replaces the first, and a second invite message with the same title replaces the first. Each
 * test inserts through DBUtils, then reads back through its load and query methods.
 */
package com.dravavex.im.gen;

import com.dravavex.im.ui.model.BaseUserEntity;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {

    @Test
    public void usersAreStoredOncePerIdInTheDatabase() {
        BaseUserEntity user = new BaseUserEntity();
        user.setId("u1");
        user.setNickname("张三");
        DBUtils.insertUser(user);
        BaseUserEntity again = new BaseUserEntity();
        // The second entity has a different index but the same id, and the test expects the id to
        // decide that the row is replaced, not added.
        again.setIndex(user.getIndex() + 1);
        again.setId("u1");
        again.setNickname("李四");
        DBUtils.insertUser(again);

        assertEquals(1, DBUtils.loadAllUser().size());
        // A query for an id that was never inserted is expected to return null.
        assertEquals("李四", DBUtils.queryUser("u1").getRawNickname());
        assertNull(DBUtils.queryUser("u2"));
    }

    @Test
    public void inviteMessagesAreKeyedByTitleAndDeleted() {
        InviteMessageEntity first = new InviteMessageEntity();
        first.setTitle("u9");
        first.setReason("你好");
        DBUtils.insertInviteMessage(first);
        InviteMessageEntity second = new InviteMessageEntity();
        second.setTitle("u9");
        second.setReason("我是小王");
        DBUtils.insertInviteMessage(second);

        // Both messages share the title u9, so the count stays at one and the later reason wins.
        assertEquals(1, DBUtils.loadAllInviteMessage().size());
        assertEquals("我是小王", DBUtils.queryInviteMessage("u9").getReason());
        DBUtils.deleteInviteMessage(DBUtils.queryInviteMessage("u9"));
        assertNull(DBUtils.queryInviteMessage("u9"));
    }
}
