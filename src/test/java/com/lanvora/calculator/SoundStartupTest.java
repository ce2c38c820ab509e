/*
 * Checks which raw sound `SoundService` plays for each key under the `speech`, `piano` and `wabg`
 * settings, and checks what startup sets up. `setUp` starts the main screen, binds the service and
 * idles the looper so `onServiceConnected` stores the service. `set` writes a setting straight
 * into the encrypted store. `press` calls `playSound` directly, and `played` reports which sounds
 * were played. `played` clears the pool's record each time, so every assertion sees only the
 * sounds since the previous call.
 */
package com.lanvora.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.IBinder;

import com.lanvora.calculator.application.CApplication;
import com.lanvora.calculator.secure.EncryptedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundStartupTest {
    private MainActivity main;
    private SoundService service;

    @Before
    public void setUp() {
        main = AppTestSupport.startMain();
        // `BIND_AUTO_CREATE` creates the service if it is not already running.
        main.bindService(new Intent(main, SoundService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((SoundService.SoundBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection is delivered on the main looper, so `service` stays null until this idle
        // runs.
        ShadowLooper.idleMainLooper();
    }

    private static void set(String key, int value) {
        new EncryptedPreferences(AppTestSupport.app(), "setting_infos", Context.MODE_PRIVATE)
                .createEditor().putInt(key, value).commit();
    }

    /** The raw sounds played since the last call, by resource name. */
    private List<String> played() throws Exception {
        ShadowSoundPool pool = shadowOf(service.soundPool);
        List<String> names = new ArrayList<>();
        // Scans every public static field of `R.raw`. `getInt(null)` works because the fields are
        // static, and each field name is reported as the sound's name.
        for (Field f : R.raw.class.getFields()) {
            if (pool.wasResourcePlayed(f.getInt(null))) {
                names.add(f.getName());
            }
        }
        pool.clearPlayed();
        return names;
    }

    private List<String> press(String... keys) throws Exception {
        for (String key : keys) {
            service.playSound(main, key);
        }
        return played();
    }

    @Test
    public void keyPressPlaysItsSoundOnlyWithSpeechOn() throws Exception {
        // With `speech` off the key is silent. With it on, 7 plays `num7`, and with `piano` on as
        // well, it plays `piano7`.
        main.findViewById(R.id.seven).performClick();
        assertEquals(List.of(), played());
        set("speech", 1);
        main.findViewById(R.id.seven).performClick();
        assertEquals(List.of("num7"), played());
        set("piano", 1);
        main.findViewById(R.id.seven).performClick();
        assertEquals(List.of("piano7"), played());
    }

    @Test
    public void keysMapToSoundsUnderPianoAndWabg() throws Exception {
        set("speech", 1);
        assertEquals(List.of("clear"), press("C"));
        assertEquals(List.of("delete"), press("DEL"));
        assertEquals(List.of("divide"), press("÷"));
        assertEquals(List.of("multiply"), press("×"));
        assertEquals(List.of("point"), press("."));
        assertEquals(List.of("equal"), press("="));
        assertEquals(List.of("num0"), press("0"));
        // A key without a mapped sound, such as "sin", plays nothing.
        assertEquals(List.of(), press("sin"));
        set("wabg", 1);
        // `wabg` switches C from `clear` to `ac`.
        assertEquals(List.of("ac"), press("C"));
        set("piano", 1);
        // Under `piano`, digit n plays `piano`n, "." plays `piano10` and "=" plays `piano11`. "+"
        // keeps `plus`.
        assertEquals(List.of("piano0"), press("0"));
        assertEquals(List.of("piano1"), press("1"));
        assertEquals(List.of("piano9"), press("9"));
        assertEquals(List.of("piano10"), press("."));
        assertEquals(List.of("piano11"), press("="));
        assertEquals(List.of("plus"), press("+"));
        assertEquals(List.of("ac"), press("C"));
        set("speech", 0);
        // Once `speech` is off, no key plays even with `piano` and `wabg` on.
        assertEquals(List.of(), press("7", "C", "="));
    }

    @Test
    public void startUpLoadsTheBundledFontBeforeTheFirstScreen() {
        assertTrue(AppTestSupport.app() instanceof CApplication);
        assertNotNull(Typeface.createFromAsset(main.getAssets(), "fonts/CalculatorFont.ttf"));
        // After startup the system font map holds exactly one key, "MONOSPACE", and its entry is
        // not null.
        assertEquals(java.util.Set.of("MONOSPACE"), Typeface.getSystemFontMap().keySet());
        assertNotNull(Typeface.getSystemFontMap().get("MONOSPACE"));
        assertTrue(main.findViewById(R.id.equal).isShown());
    }
}
