/*
 * Uses the DbManager singleton against Robolectric's application: querying before init, inserting
 * messages for two user ids, listing one user's messages, marking one read, and deleting until
 * that user has none left. destroy in @After closes the store, so the next test starts from the
 * closed state checked first.
 */
package com.raltarix.meiyu.littledance.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltarix.meiyu.littledance.setting.model.MessageInfo;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @After
    public void close() {
        DbManager.getInstance().destroy();
    }

    @Test
    public void messagesAreStoredListedReadAndDeletedPerUser() {
        DbManager db = DbManager.getInstance();
        // Before init, query gives null instead of an empty list.
        assertNull("closed store", db.query(1001));
        db.init(RuntimeEnvironment.getApplication());
        assertTrue(db.insert(1001, new MessageInfo(7, 1, null, "张老师", "新作业", "请练习把杆", "2026-12-01 10:00:00", "", "{\"id\":7}", 0)));
        assertTrue(db.insert(1001, new MessageInfo(8, 2, "", "李主任", "通知", "周末停课", "2026-12-02 10:00:00", "", "", 0)));
        assertTrue(db.insert(1005, new MessageInfo(9, 1, "", "张老师", "新作业", "", "", "", "", 0)));

        List<MessageInfo> mine = db.query(1001);
        assertEquals(2, mine.size());
        // The message inserted second comes back at index 0.
        assertEquals(8, mine.get(0).getId());
        // A null avatar passed to the constructor is read back as an empty string.
        assertEquals("", mine.get(1).getAvatar());
        assertEquals("{\"id\":7}", mine.get(1).getCustom_content());
        assertEquals(0, mine.get(1).getMsg_state());

        assertTrue(db.setReadState(7));
        assertEquals(1, db.query(1001).get(1).getMsg_state());
        // setReadState and delete return false when no row has the given id, so a repeated delete
        // also fails.
        assertFalse("no such message", db.setReadState(99));

        assertTrue(db.delete(8));
        assertFalse(db.delete(8));
        assertEquals(1, db.query(1001).size());
        db.delete(7);
        // Once a user's last message is gone, query returns null again, while user 1005's message
        // is untouched.
        assertNull("no messages left", db.query(1001));
        assertEquals(1, db.query(1005).size());
    }
}
