/*
 * Covers the first-run guide. Without skipFirstRun, launching MainActivity starts Guide, and these
 * tests build Guide from that recorded intent. The guide writes default settings, a welcome
 * history row and the backup folder. It offers a restore dialog when an earlier backup exists,
 * speaks through TextToSpeech, and closes after a delay once storage is granted. pass moves the
 * main looper's clock forward so delayed posts run.
 */
package com.lanvora.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;

import com.lanvora.calculator.c.HistoryDao;
import com.lanvora.calculator.data.SaveRestore;
import com.lanvora.calculator.guide.Guide;
import com.lanvora.calculator.secure.EncryptedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final File backup = new File(Environment.getExternalStorageDirectory(), "Android/LanvoRaCalculator/backup");

    @Before
    public void setUp() {
        // Only the device is prepared; the first-run flag stays unset, so a launch leads to the
        // guide.
        AppTestSupport.prepareDevice();
    }

    private Guide startGuide() {
        MainActivity main = AppTestSupport.launch().get();
        // Robolectric records the started activity instead of running it, so the guide is built by
        // hand from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Guide.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Guide.class, intent).setup().get();
    }

    private void pass(long millis) {
        // Runs the tasks posted up to millis ahead on the paused main looper and moves its clock
        // forward by that much.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void firstStartRunsTheGuide() {
        Guide guide = startGuide();
        EncryptedPreferences settings = new EncryptedPreferences(guide, "setting_infos", 0);
        // First-run defaults, read through the same encrypted store the app uses.
        assertEquals(1, settings.getInt("speech", 0));
        assertEquals(8, settings.getInt("chth", 0));
        assertEquals(10, settings.getInt("bn", 0));
        assertEquals("1", new EncryptedPreferences(guide, "config", 0).getString("first", "0"));
        Cursor rows = new HistoryDao(guide).queryAllAscending();
        assertTrue(rows.moveToFirst());
        assertEquals("么么哒", rows.getString(rows.getColumnIndex("EQUATION")));
        assertEquals("欢迎使用青果计算器", rows.getString(rows.getColumnIndex("RESULT")));
        rows.close();
        // With storage already granted by prepareDevice, the folder exists as soon as the guide is
        // created.
        assertTrue(backup.isDirectory());

        Button go = guide.findViewById(R.id.guidedo);
        assertTrue(go.isEnabled());
        // With storage granted, a click speaks the greeting and schedules the finish. Right after
        // the click the guide is still open, and 900 ms later it is finishing.
        go.performClick();
        assertEquals("欢迎使用！", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertFalse(guide.isFinishing());
        pass(900);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void firstStartWithABackupOffersRestore() {
        // A subfolder under the backup root counts as an earlier backup, so the guide opens with a
        // dialog offering it.
        assertTrue(new File(backup, "old").mkdirs());
        MainActivity main = AppTestSupport.launch().get();
        assertEquals(Guide.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view showing the text, so only Buttons are clicked.
        dialog.getWindow().getDecorView().findViewsWithText(found, "查看", View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        // The restore screen is recorded as started by MainActivity, and the dialog is closed.
        assertEquals(SaveRestore.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void speechIsChineseWhereTheEngineHasItElseEnglish() {
        Guide guide = startGuide();
        // onInit is called by hand. Before PRC is added the engine reports Chinese unavailable, so
        // the first call falls back to US English and the second picks PRC.
        guide.onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.US, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
        ShadowTextToSpeech.addLanguageAvailability(Locale.PRC);
        guide.onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.PRC, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }

    @Test
    public void guideButtonFollowsThePermissionAnswer() {
        // Denied before the guide starts, so a click asks for storage with code 2233 instead of
        // greeting.
        shadowOf(AppTestSupport.app()).denyPermissions(STORAGE);
        Guide guide = startGuide();
        guide.findViewById(R.id.guidedo).performClick();
        assertEquals("请允许", ShadowToast.getTextOfLatestToast());
        assertEquals(2233, shadowOf(guide).getLastRequestedPermission().requestCode);
        assertEquals(STORAGE, shadowOf(guide).getLastRequestedPermission().requestedPermissions[0]);

        String[] asked = {STORAGE};
        guide.onRequestPermissionsResult(2233, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // An empty result array, which Android sends when a request is interrupted, is treated as
        // a denial.
        guide.onRequestPermissionsResult(2233, asked, new int[0]);
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
        // A denial schedules no finish, so the guide stays open after the delay.
        pass(900);
        assertFalse(guide.isFinishing());

        // on a phone the folders cannot be made before the permission is granted
        assertTrue(backup.delete());
        // The grant alone creates the folder, greets and schedules the finish, as a click does
        // when the permission is already held.
        guide.onRequestPermissionsResult(2233, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(backup.isDirectory());
        assertEquals("欢迎使用！", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        pass(900);
        assertTrue(guide.isFinishing());
    }
}
