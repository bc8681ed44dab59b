/*
 * Wraps one SharedPreferences file with typed getters and an editor that callers manage by hand.
 * Reads go straight to the preferences. Writes other than the Class overload only stage changes on
 * the shared editor, so the order is OpenEditor, then any puts or removes, then commitEditor.
 * closeEditor drops the editor so that the next OpenEditor starts a fresh one.
 */
package com.dalretra.wlan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedDB
{
    private static SharedDB instance = null;

    private static String spName = "FreeWlan";
    private static int spMode = Context.MODE_WORLD_WRITEABLE
                                | Context.MODE_WORLD_READABLE;

    /**
     * Creates one shared instance on the first call and ignores the Context on later calls.
     */
    private static SharedDB getInstance(Context c)
    {
        if (instance == null)
        {
            instance = new SharedDB(c, spName, spMode);
        }
        return instance;
    }

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Context context;

    /**
     * Only looks up the preferences; the editor stays null until OpenEditor runs.
     */
    public SharedDB(Context c, String name, int mode)
    {
        context = c;
        sp = context.getSharedPreferences(name, mode);
    }

    public final boolean contains(String key)
    {
        return sp.contains(key);
    }

    public final Map<String, ?> getAll()
    {
        return sp.getAll();
    }

    public final String getValue(String key, String defaultValue)
    {
        return sp.getString(key, defaultValue);
    }

    public final boolean getValue(String key, boolean defaultValue)
    {
        return sp.getBoolean(key, defaultValue);
    }

    public final float getValue(String key, float defaultValue)
    {
        return sp.getFloat(key, defaultValue);
    }

    public final int getValue(String key, int defaultValue)
    {
        return sp.getInt(key, defaultValue);
    }

    public final long getValue(String key, long defaultValue)
    {
        return sp.getLong(key, defaultValue);
    }

    public final void registerOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    public final void unregisterOnSharedPreferenceChangeListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        sp.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Reuses an existing editor, so staged but uncommitted changes carry over between calls.
     */
    public final void OpenEditor()
    {
        if (editor == null)
        {
            editor = sp.edit();
        }
    }

    /**
     * Needs OpenEditor first, like the puts, and the clear only takes effect on commit.
     */
    public final void clearEditor()
    {
        editor.clear();
    }

    /**
     * Stores the class's fully qualified name. Unlike the other puts, it opens and commits the
     * editor itself, which also commits anything staged earlier.
     */
    public final void putValue(String key, Class<?> value)
    {
        OpenEditor();
        putValue(key, value.getName());
        commitEditor();
    }

    /**
     * Throws NullPointerException unless OpenEditor has run, and nothing is saved until
     * commitEditor.
     */
    public final void putValue(String key, String value)
    {
        editor.putString(key, value);
    }

    public final void putValue(String key, boolean value)
    {
        editor.putBoolean(key, value);
    }

    public final void putValue(String key, float value)
    {
        editor.putFloat(key, value);
    }

    public final void putValue(String key, int value)
    {
        editor.putInt(key, value);
    }

    public final void putValue(String key, long value)
    {
        editor.putLong(key, value);
    }

    public final void remove(String key)
    {
        editor.remove(key);
    }

    /**
     * commit writes synchronously. With no editor open, the call does nothing.
     */
    public final void commitEditor()
    {
        if (editor != null)
        {
            editor.commit();
        }
    }

    /**
     * Changes staged on the dropped editor and never committed are lost.
     */
    public final void closeEditor()
    {
        this.editor = null;
    }
}
