/*
 * Robolectric tests for the history list screen, covering its statistics, row menus, deletion,
 * remark editing and double-click timing. setUp inserts two history rows through HistoryDao,
 * writes counters and a start time into the encrypted "config" preferences, and opens the screen
 * from the main activity. The static helpers read the latest dialog and its list, the clipboard
 * and the stored row count. lastClickAgo writes the private static lastClickTime by reflection,
 * which decides whether tapping a row opens the row menu or the edit screen.
 */
package com.lanvora.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.calculator.a.HistoryRecord;
import com.lanvora.calculator.c.HistoryDao;
import com.lanvora.calculator.secure.EncryptedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    MainActivity main;
    ActivityController<History_List> ctl;
    History_List his;
    ListView list;

    @Before
    public void setUp() {
        main = AppTestSupport.startMain();
        addRows(main);
        // (2·24 + 3)·60 + 4 = 3064 minutes before now, so the day, hour and minute statistics
        // later read 2, 3 and 4.
        long ago = System.currentTimeMillis() - ((2 * 24 + 3) * 60 + 4) * 60000L;
        // click = 7 and cal = 5 become the targets of the cc and c statistics.
        new EncryptedPreferences(main, "config", 0).createEditor().putInt("click", 7).putInt("cal", 5)
                .putString("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ago))).commit();
        ctl = openHistory(main);
        his = ctl.get();
        list = his.findViewById(R.id.ListView1);
    }

    static void addRows(Activity a) {
        HistoryDao dao = new HistoryDao(a);
        for (int i = 1; i <= 2; i++) {
            HistoryRecord r = new HistoryRecord();
            // Inserted in order, so "2+2=" with result 4 is the newer row.
            r.setEquation(i + "+" + i + "=");
            r.setResult("" + 2 * i);
            r.setRemark("");
            r.setDatetime("2024-05-0" + i + " 10:00:00");
            dao.insert(r);
        }
    }

    static ActivityController<History_List> openHistory(MainActivity main) {
        main.findViewById(R.id.his).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(History_List.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(History_List.class, intent).setup();
    }

    static Field lastClick() throws Exception {
        Field f = History_List.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        return f;
    }

    static void lastClickAgo(long ms) throws Exception {
        // The field is static, hence the null target; a negative ms places the last click in the
        // future.
        lastClick().setLong(null, System.currentTimeMillis() - ms);
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogItem(int pos) {
        return (String) ((ListView) dialog().findViewById(R.id.dialog_list)).getAdapter().getItem(pos);
    }

    /**
     * The position is also passed as the row id.
     */
    static void tapItem(int pos) {
        ((ListView) dialog().findViewById(R.id.dialog_list)).performItemClick(null, pos, pos);
    }

    static void confirm() {
        dialog().findViewById(R.id.dialog_positive).performClick();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String clip() {
        return ((ClipboardManager) AppTestSupport.app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    static int rows(Activity a) {
        // Counts stored rows straight from the database, independent of the adapter, and closes
        // the cursor after reading the count.
        Cursor c = new HistoryDao(a).queryAllDescending();
        int n = c.getCount();
        c.close();
        return n;
    }

    String stat(int id) {
        return ((TextView) his.findViewById(id)).getText().toString();
    }

    Intent tapRow(int pos) {
        list.performItemClick(null, pos, 0);
        return shadowOf(his).getNextStartedActivity();
    }

    @Test
    public void historyScreenCountsListsOpensMenusAndLeaves() throws Exception {
        // After 1 s the cc counter shows 1 and only reaches the stored 7 later, so the statistics
        // count up step by step.
        idle(1000);
        assertEquals("1", stat(R.id.cc));
        idle(10000);
        assertEquals("2 3 4 7 5 2", stat(R.id.d) + " " + stat(R.id.h) + " " + stat(R.id.m) + " "
                + stat(R.id.cc) + " " + stat(R.id.c) + " " + stat(R.id.cout));
        // A zero next-task time means nothing else is scheduled, so the counting stops once every
        // statistic reaches its value.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // Column 1 is the equation; the list shows the newest row first.
        assertEquals("2+2=", ((Cursor) list.getAdapter().getItem(0)).getString(1));
        assertEquals("1+1=", ((Cursor) list.getAdapter().getItem(1)).getString(1));

        // A last click 10 s ago is not a double click, so the tap opens the menu and starts
        // nothing; 100 ms ago counts as a double click and opens Update_His with the row's id from
        // column 0.
        lastClickAgo(10000);
        assertNull(tapRow(0));
        assertEquals("2+2=4", text(dialog(), R.id.dialog_title));
        assertEquals("备注", dialogItem(0));
        lastClickAgo(100);
        Intent edit = tapRow(0);
        assertEquals(Update_His.class.getName(), edit.getComponent().getClassName());
        assertEquals(((Cursor) list.getAdapter().getItem(0)).getString(0), edit.getStringExtra("UID"));

        his.findViewById(R.id.back).performClick();
        assertTrue(his.isFinishing());
        // Back finishes the screen using the push_up_in enter animation.
        assertEquals(R.anim.push_up_in, shadowOf(his).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void entryMenuCopiesDeletesAndClears() throws Exception {
        lastClickAgo(10000);
        tapRow(0);
        // Menu item 3 copies the equation with its result, item 1 copies the equation without "=",
        // and item 4 asks to delete, confirmed through dsd.
        tapItem(3);
        assertEquals("2+2=4", clip());
        lastClickAgo(10000);
        tapRow(1);
        tapItem(1);
        assertEquals("1+1", clip());
        lastClickAgo(10000);
        tapRow(0);
        tapItem(4);
        dialog().findViewById(R.id.dsd).performClick();
        assertEquals("该记录删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1+1=", ((Cursor) list.getAdapter().getItem(0)).getString(1));

        // Clearing through dataDelete and das leaves one default row, "么么哒", both in the database
        // and in the list.
        his.findViewById(R.id.dataDelete).performClick();
        dialog().findViewById(R.id.das).performClick();
        assertEquals(1, rows(his));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("么么哒", ((Cursor) list.getAdapter().getItem(0)).getString(1));
        idle(100);
        his.findViewById(R.id.deleteall).performClick();
        // The clear-all button refuses while only the default row remains.
        assertEquals("当前记录是默认的，不能清空！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(his));
        lastClickAgo(10000);
        tapRow(0);
        tapItem(4);
        // Deleting the default row through the row menu is still allowed; the idle lets the list
        // redraw with no rows.
        dialog().findViewById(R.id.dsd).performClick();
        idle(100);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void editedRemarkIsSavedListedAndMarkedInTheMainMenu() throws Exception {
        lastClickAgo(10000);
        tapRow(0);
        tapItem(0);
        Intent intent = shadowOf(his).getNextStartedActivity();
        // Update_His is built from the intent the menu started, so it loads the row named by the
        // UID extra.
        Update_His edit = Robolectric.buildActivity(Update_His.class, intent).setup().get();
        assertEquals("2+2=", ((EditText) edit.findViewById(R.id.equation)).getText().toString());
        assertEquals("4", ((EditText) edit.findViewById(R.id.result)).getText().toString());
        ((EditText) edit.findViewById(R.id.remark)).setText("午饭");
        edit.findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());

        Cursor c = new HistoryDao(his).findById(intent.getStringExtra("UID"));
        assertTrue(c.moveToFirst());
        // Column 3 holds the remark, while column 4 keeps the original datetime unchanged by the
        // edit.
        assertEquals("午饭", c.getString(3));
        assertEquals("2024-05-02 10:00:00", c.getString(4));
        c.close();

        // Pausing and resuming reloads the list so the edited remark shows in its row.
        ctl.pause().resume();
        TextView remark = list.getAdapter().getView(0, null, list).findViewById(R.id.remark);
        assertEquals("午饭", remark.getText().toString());

        MainActivity again = AppTestSupport.launch().get();
        idle(1000);
        ListView mainList = again.findViewById(R.id.ListView2);
        // Position 1 of the main screen's list is the edited 2+2 row; once a remark exists, its
        // menu opens with 编辑 instead of 备注.
        mainList.performItemClick(null, 1, 0);
        assertEquals("编辑", dialogItem(0));
    }

    @Test
    public void doubleClickWindowIsFiveHundredMillisFromTheLastMiss() throws Exception {
        // isDoubleClick returns true within 500 ms of the stored time and leaves that time
        // untouched.
        lastClickAgo(300);
        long stored = lastClick().getLong(null);
        assertTrue(History_List.isDoubleClick());
        assertEquals(stored, lastClick().getLong(null));
        // A miss returns false and stores the current time, so an immediate second call counts as
        // a double click.
        lastClickAgo(600);
        assertFalse(History_List.isDoubleClick());
        assertTrue(History_List.isDoubleClick());
        // A stored time 1 s in the future also counts as a miss and is replaced by now.
        lastClickAgo(-1000);
        assertFalse(History_List.isDoubleClick());
        assertTrue(History_List.isDoubleClick());
    }
}
