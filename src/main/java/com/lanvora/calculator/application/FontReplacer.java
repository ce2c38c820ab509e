package com.lanvora.calculator.application;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Swaps system typefaces by reflection on private Typeface fields. Failures are only printed, and
 * the old font stays.
 */
public final class FontReplacer {
    /**
     * Replace the system font registered under the given key with a font file from assets.
     * @param context used to get the font file from assets.
     * @param toReplace the key of the font to replace.
     * @param assetFilename the font file name to put in place.
     */
    public static void replaceSystemFont(final Context context, final String toReplace, final String assetFilename) {
        setSystemFont(toReplace, Typeface.createFromAsset(context.getAssets(), assetFilename));
    }
    /**
     * Replaces the Typeface registered under the given key.
     * From API 21 on, the system font map is replaced by a copy with this font added under the key;
     * before that, the static Typeface field named by the key is set.
     * @param fontKey the key corresponding to the font/Typeface to replace.
     * @param typeface new font (corresponding to fontKey) to replace with.
     */
    protected static void setSystemFont(final String fontKey, final Typeface typeface) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The new map copies the system map, so every other family name stays present.
            final Map<String, Typeface> newMap = new HashMap<>();
            try {
                final Field staticField = Typeface.class.getDeclaredField("sSystemFontMap");
                staticField.setAccessible(true);
                newMap.putAll((Map<String, Typeface>) staticField.get(null));
                newMap.put(fontKey, typeface);
                // The target is null because the field is static.
                staticField.set(null, newMap);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Below API 21, fontKey must be the name of a static Typeface field, such as
                // "MONOSPACE".
                final Field staticField = Typeface.class.getDeclaredField(fontKey);
                staticField.setAccessible(true);
                staticField.set(null, typeface);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
