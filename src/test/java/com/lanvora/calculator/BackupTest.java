/*
 * Drives backup and restore from the history screen end to end. setUp opens the main screen, adds
 * two history rows and opens the history list. The tests then go through the more button's popup,
 * the backup name dialog, the SaveRestore screen and BackupManager itself. They compare files
 * under the backup root on external storage with the app's own data folder. Helpers for dialogs,
 * rows, item taps and the clipboard come from HistoryTest.
 */
package com.lanvora.calculator;

import static com.lanvora.calculator.HistoryTest.clip;
import static com.lanvora.calculator.HistoryTest.confirm;
import static com.lanvora.calculator.HistoryTest.dialog;
import static com.lanvora.calculator.HistoryTest.rows;
import static com.lanvora.calculator.HistoryTest.tapItem;
import static com.lanvora.calculator.HistoryTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvora.calculator.c.HistoryDao;
import com.lanvora.calculator.data.BackupManager;
import com.lanvora.calculator.data.FileCopier;
import com.lanvora.calculator.data.SaveRestore;
import com.lanvora.calculator.secure.EncryptedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    MainActivity main;
    History_List his;
    File root;

    @Before
    public void setUp() {
        main = AppTestSupport.startMain();
        HistoryTest.addRows(main);
        his = HistoryTest.openHistory(main).get();
        // Each backup gets a subfolder of this root, named by the user.
        root = new File(Environment.getExternalStorageDirectory(), "Android/LanvoRaCalculator/backup");
    }

    PopupWindow openPopup() {
        his.findViewById(R.id.more).performClick();
        // Robolectric remembers the latest popup shown through the app, so this is the menu the
        // more button opened, or null when none opened.
        return shadowOf(AppTestSupport.app()).getLatestPopupWindow();
    }

    String rowTitle(PopupWindow popup, int pos) {
        // Rows are the popup content's direct children in order: 0 is backup and 1 is restore, as
        // the first test checks.
        View row = ((ViewGroup) popup.getContentView()).getChildAt(pos);
        return ((TextView) row.findViewById(R.id.popup_title)).getText().toString();
    }

    EditText startBackup() {
        PopupWindow popup = openPopup();
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        assertFalse(popup.isShowing());
        return dialog().findViewById(R.id.dialog_input);
    }

    File app(String dir) {
        // Resolves a path under the app's private data folder, which holds the live database and
        // preferences.
        return new File(his.getApplicationInfo().dataDir, dir);
    }

    @Test
    public void backupCopiesDatabasesAndSettingsUnderTheGivenName() throws Exception {
        PopupWindow popup = openPopup();
        assertTrue(popup.isShowing());
        assertEquals("备份", rowTitle(popup, 0));
        assertEquals("恢复", rowTitle(popup, 1));
        popup.dismiss();

        EditText input = startBackup();
        // The suggested name is a timestamp followed by the row count, 2 here, in parentheses.
        assertTrue(input.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\(2行\\)"));
        input.setText("周末");
        confirm();
        assertFalse(dialog().isShowing());
        // A backup is laid out as root/name/package/database and root/name/package/shared_prefs.
        // The backup folder is named database, while the app's own folder is databases.
        File pkg = new File(root, "周末/com.lanvora.calculator");
        // Comparing bytes shows that the whole file was copied, not its rows exported.
        assertArrayEquals(Files.readAllBytes(app("databases/history.db").toPath()),
                Files.readAllBytes(new File(pkg, "database/history.db").toPath()));
        assertArrayEquals(Files.readAllBytes(app("shared_prefs/config.xml").toPath()),
                Files.readAllBytes(new File(pkg, "shared_prefs/config.xml").toPath()));
        his.findViewById(R.id.deleteall).performClick();
        dialog().findViewById(R.id.das).performClick();
        assertEquals(1, rows(his));
    }

    @Test
    public void restoreScreenRestoresPreviewsAndDeletes() throws Exception {
        // Backs up through BackupManager directly, then deletes row 1, so a restore shows as the
        // count going from 1 back to 2.
        new BackupManager(his).backupAll("b1", his);
        new HistoryDao(his).deleteById(1);
        assertEquals(1, rows(his));

        openPopup();
        ((ViewGroup) shadowOf(AppTestSupport.app()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        Intent intent = shadowOf(his).getNextStartedActivity();
        assertEquals(SaveRestore.class.getName(), intent.getComponent().getClassName());
        SaveRestore sr = Robolectric.buildActivity(SaveRestore.class, intent).setup().get();
        ListView list = sr.findViewById(R.id.list);
        assertEquals("b1", list.getAdapter().getItem(0));

        // Tapping a backup opens a dialog titled with its name; item 1, once confirmed, restores
        // the database.
        list.performItemClick(null, 0, 0);
        assertEquals("b1", text(dialog(), R.id.dialog_title));
        tapItem(1);
        confirm();
        assertEquals("恢复数据库文件成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(his));

        list.performItemClick(null, 0, 0);
        // Item 3 turns the same list into a preview of the backup's rows, with 2+2= first.
        tapItem(3);
        assertEquals("预览数据b1", ((TextView) sr.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, sr.findViewById(R.id.pv).getVisibility());
        assertEquals("2+2=", ((Cursor) list.getAdapter().getItem(0)).getString(1));
        // In the preview, a row's dialog is titled with its equation and result. Item 1 copies the
        // result to the clipboard, and item 3, once confirmed, deletes the row from the backup
        // file itself.
        list.performItemClick(null, 0, 0);
        assertEquals("2+2=4", text(dialog(), R.id.dialog_title));
        tapItem(1);
        assertEquals("4", clip());
        list.performItemClick(null, 0, 0);
        tapItem(3);
        confirm();
        File db = new File(root, "b1/com.lanvora.calculator/database/history.db");
        // Opened read-only so the check leaves the backup unchanged.
        SQLiteDatabase backup = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, backup.rawQuery("select * from history", null).getCount());
        backup.close();
        // The preview reloads, so the remaining 1+1= row is now first.
        assertEquals("1+1=", ((Cursor) list.getAdapter().getItem(0)).getString(1));

        // Back leaves the preview. Item 4 on a backup deletes its whole folder, and with no
        // backups left an empty view takes the list's place.
        sr.findViewById(R.id.back).performClick();
        assertEquals(View.GONE, sr.findViewById(R.id.pv).getVisibility());
        list.performItemClick(null, 0, 0);
        tapItem(4);
        confirm();
        assertFalse(new File(root, "b1").exists());
        assertEquals(View.VISIBLE, sr.findViewById(R.id.kong).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void backupNamesOfThirtyThreeCharactersAreRefused() {
        // 32 characters is the longest name accepted; one more is refused.
        String name32 = "12345678901234567890123456789012";
        EditText input = startBackup();
        input.setText(name32 + "3");
        // The refusal shows the current length, 33, in a toast, keeps the dialog open and writes
        // nothing.
        confirm();
        assertEquals("请将新备注缩短至时间前6个字当前:33", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        assertFalse(new File(root, name32 + "3").exists());
        input.setText(name32);
        confirm();
        assertFalse(dialog().isShowing());
        assertTrue(new File(root, name32 + "/com.lanvora.calculator/database/history.db").isFile());
    }

    @Test
    public void moreAsksForStorageAndOnlyAGrantOpensThePopup() {
        // With storage revoked, the more button asks for it with request code 2233 instead of
        // opening the popup.
        shadowOf(AppTestSupport.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        his.findViewById(R.id.more).performClick();
        assertNull(shadowOf(AppTestSupport.app()).getLatestPopupWindow());
        assertEquals(2233, shadowOf(his).getLastRequestedPermission().requestCode);
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Robolectric does not answer permission requests, so the results are delivered by hand: a
        // denial only shows a toast, while a grant opens the popup.
        his.onRequestPermissionsResult(2233, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
        shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        his.onRequestPermissionsResult(2233, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(AppTestSupport.app()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void restoreCopiesOnlyItsFoldersAndAMissingBackupFails() throws Exception {
        BackupManager manager = new BackupManager(his);
        assertTrue(manager.backupAll("b", his));
        File prefsBackup = new File(root, "b/com.lanvora.calculator/shared_prefs/config.xml");
        byte[] savedPrefs = Files.readAllBytes(prefsBackup.toPath());
        // The click count is saved, then set to 99 and row 1 deleted, so each restore shows on its
        // own: the preferences bring back the count but not the row, and the database brings back
        // the row.
        int clicks = new EncryptedPreferences(his, "config", 0).getInt("click", 0);
        new EncryptedPreferences(his, "config", 0).createEditor().putInt("click", 99).commit();
        new HistoryDao(his).deleteById(1);

        assertTrue(manager.restorePrefs("b"));
        assertArrayEquals(savedPrefs, Files.readAllBytes(app("shared_prefs/config.xml").toPath()));
        assertEquals(clicks, new EncryptedPreferences(his, "config", 0).getInt("click", 0));
        assertEquals(1, rows(his));
        assertTrue(manager.restoreDatabase("b"));
        assertEquals(2, rows(his));
        new HistoryDao(his).deleteById(1);
        // restoreAll, given b for both names, puts the database back as well.
        assertTrue(manager.restoreAll("b", "b"));
        assertEquals(2, rows(his));

        // A missing backup makes each restore return false and show a toast naming the file that
        // failed; restoreAll with a missing first name reports the database.
        assertFalse(manager.restoreAll("none", "b"));
        assertEquals("恢复数据库文件失败", ShadowToast.getTextOfLatestToast());
        assertFalse(manager.restorePrefs("none"));
        assertEquals("恢复配置文件失败", ShadowToast.getTextOfLatestToast());
        // copyDirectory throws on a missing source and leaves no target folder behind.
        assertThrows(IOException.class,
                () -> FileCopier.copyDirectory(new File(root, "none"), new File(root, "copy")));
        assertFalse(new File(root, "copy").exists());
    }
}
