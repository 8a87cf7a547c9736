/*
 * Tests that DatabaseManager shares a single analytics.db handle counted per open, and that error
 * messages end with the help link of their group.
 */
package analytics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void opensShareOneHandleAndOnlyTheLastCloseClosesIt() {
        DatabaseManager manager = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase first = manager.openDatabase();
        SQLiteDatabase second = manager.openDatabase();
        assertSame(first, second);
        assertTrue(first.isOpen());
        assertTrue(first.getPath().endsWith("analytics.db"));

        // The first close only lowers the count; the handle stays open until the second close
        // matches the second open.
        manager.closeDatabase();
        assertTrue(first.isOpen());
        manager.closeDatabase();
        assertFalse(first.isOpen());

        // After the last close a new open gives a working handle again, and its close leaves the
        // count at zero.
        SQLiteDatabase reopened = manager.openDatabase();
        assertTrue(reopened.isOpen());
        manager.closeDatabase();
    }

    @Test
    public void messagesEndWithTheLinkOfTheirGroup() {
        // A message has its text before a bar and ends with a help link, whose number differs
        // between groups.
        assertTrue(ErrorMessages.EVENT_MAP_EMPTY.startsWith("事件属性集合参数为空|"));
        assertTrue(ErrorMessages.EVENT_MAP_EMPTY.endsWith("详见问题链接 help/66946"));
        assertTrue(ErrorMessages.ON_RESUME_NULL_CONTEXT.endsWith("help/66948"));
        assertEquals("当前发送策略为：启动时发送。详见链接 help/66976", ErrorMessages.POLICY_LAUNCH);
    }
}
