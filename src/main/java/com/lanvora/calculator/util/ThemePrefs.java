/*
 * Typed get and put for the "theme" preference file that ThemeHelper.loadTheme reads. Each method
 * picks the matching editor call or getter by the runtime type of the object passed in.
 */
package com.lanvora.calculator.util;

import android.content.Context;

import com.lanvora.calculator.secure.EncryptedPreferences;

public class ThemePrefs {
    public static void putValue(Context context, String key, Object data) {
        EncryptedPreferences prefs = new EncryptedPreferences(context, "theme", Context.MODE_PRIVATE);
        EncryptedPreferences.EncryptedEditor editor = prefs.createEditor();

        // Strings, Integers, Booleans, Floats and Longs keep their type; any other object is
        // stored as its toString text.
        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            editor.putString(key, data.toString());
        }
        // A single commit saves the one value written above.
        editor.commit();
    }

    public static Object getValue(Context context, String key, Object defaultObject) {
        EncryptedPreferences prefs = new EncryptedPreferences(context, "theme", Context.MODE_PRIVATE);

        // The type of the default decides which getter runs. A default of any other type, or a
        // null default, makes the method return null without reading anything.
        if (defaultObject instanceof String) {
            return prefs.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return prefs.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return prefs.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }
}
