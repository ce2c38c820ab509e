/*
 * Shared setup for the Robolectric tests. prepareDevice shapes the shadow device, skipFirstRun
 * writes the preference that chooses between the guide and the main screen, and launch creates the
 * activity from the launch intent. startMain calls them in that order; tests that want the guide
 * call only prepareDevice and launch. Everything goes through the Robolectric application, whose
 * state lasts for one test.
 */
package com.lanvora.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.lanvora.calculator.secure.EncryptedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as Android does: the manifest's Application, then the launcher activity found
 * through the PackageManager, with SoundService bound as Android binds it, external storage
 * mounted and the storage permission granted as on a phone.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Mounts external storage, grants the storage permission and lets bindService reach SoundService. */
    public static void prepareDevice() {
        Application app = app();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the binder of a service built by Robolectric under SoundService's component,
        // so the app's bindService connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundService.class),
                Robolectric.setupService(SoundService.class).onBind(null));
    }

    /** Marks the first start as done, so MainActivity opens without the guide. */
    public static void skipFirstRun() {
        // Written through EncryptedPreferences so it is stored as the app reads it; commit writes
        // at once, before launch.
        new EncryptedPreferences(app(), "config", 0).createEditor().putString("first", "1").commit();
    }

    /** Starts the launcher activity of the manifest through the PackageManager's launch intent. */
    public static ActivityController<MainActivity> launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully on
        // screen when it is returned.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** prepareDevice, skipFirstRun and launch: the main screen as a returning user sees it. */
    public static MainActivity startMain() {
        // The flag has to be stored before launch, since without it the launch starts the guide,
        // as GuideTest shows.
        prepareDevice();
        skipFirstRun();
        return launch().get();
    }
}
