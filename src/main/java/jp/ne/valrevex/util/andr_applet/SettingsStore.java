/*
 * Stores key-value settings in a private SharedPreferences file named after the given name plus
 * "_pref". Setters share one editor that is created on first use and kept until commit, so their
 * changes are not saved until commit runs. Readers read the preferences directly. Some getters
 * convert a value stored under another type instead of failing.
 */
package jp.ne.valrevex.util.andr_applet;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

public class SettingsStore {
    /**
     * Returns any stored type as text through toString, so an int 5 gives "5" and a boolean gives
     * "true". A missing key gives null.
     */
    public String getStringValue(String aKey) {
        Map<String, ?> all = preferences.getAll();
        Object result = all.get(aKey);
        if (result == null) {
            return null;
        }
        return result.toString();
    }

    public boolean isLoaded() {
        return true;
    }

    public String getString(String aKey, String aDefault) {
        String result = null;
        try {
            result = preferences.getString(aKey, aDefault);
        } catch (ClassCastException cce) {
            // aKeyに対応する値がintの場合
            int v = preferences.getInt(aKey, 0);
            if (editor == null) {
                editor = preferences.edit();
            }
            editor.remove(aKey);
            editor.putString(aKey, ""+v);
            editor.commit();
            editor = null;
            result = "" + v;
        }
        return result;
    }

    /**
     * Stored as a float, so any precision beyond float is lost.
     */
    public void setDouble(String aKey, double aValue) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putFloat(aKey, (float)aValue);
    }

    public void setInt(String aKey, int aValue) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putInt(aKey, aValue);
    }

    public void setLong(String aKey, long aValue) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putLong(aKey, aValue);
    }

    public void setString(String aKey, String aValue) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putString(aKey, aValue);
    }

    public void setBoolean(String aKey, boolean aValue) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putBoolean(aKey, aValue);
    }

    public boolean getBoolean(String aKey, boolean aDefault) {
        return preferences.getBoolean(aKey, aDefault);
    }

    public void remove(String aKey) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.remove(aKey);
    }

    /**
     * If the key holds a float rather than a long, the float is read and truncated toward zero, so
     * 3.9 gives 3. If that read also fails, the original exception is rethrown.
     */
    public long getLong(String aKey, long aDefault) {
        long value = 0L;
        try {
            value = preferences.getLong(aKey, aDefault);
        } catch (Exception e) {
            float fv = aDefault;
            try {
                fv = preferences.getFloat(aKey, aDefault);
                value = (long)fv;
            } catch (Exception e2) {
                throw e;
            }
        }
        return value;
    }

    /**
     * aPrefixをキー値の先頭に含む物のリストを取得する
     */
    public String[] getKeys(String aPrefix) {
        Map<String, ?> all = preferences.getAll();
        ArrayList<String> list = new ArrayList<String>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            // A null or empty prefix matches every key.
            if ((aPrefix == null) || (aPrefix.equals("")) || (key.startsWith(aPrefix))) {
                list.add(key);
            }
        }
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public int getInt(String aKey, int aDefault) {
        return preferences.getInt(aKey, aDefault);
    }

    public void release() {
    }

    /**
     * Nothing to do: the constructor already opens the preferences.
     */
    public void load() {
    }

    /**
     * Writes all pending setter changes synchronously and drops the editor, so the next setter
     * starts a fresh one. Does nothing when no setter has run since the last commit.
     */
    public void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    public SettingsStore(Context aContext, String aName) {
        preferences = aContext.getSharedPreferences(aName + "_pref", Context.MODE_PRIVATE); 
    }

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

}
