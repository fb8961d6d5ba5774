/*
 * Stores two user settings, a name prefix and an update red-dot flag, in the application context's
 * default shared preferences. One lazily created instance holds the preferences and a single
 * editor that every save reuses. Getters fall back to the DefaultValue constants when a key is
 * unset. GlobalApplication must have finished onCreate before the first get, because the
 * constructor reads its context.
 */
package com.torterio.core.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torterio.core.GlobalApplication;

public final class SettingManager implements IManager {
    private static SettingManager INSTANCE;
    private SharedPreferences mPrefs;
    /**
     * Reused by every save, and each save commits right after its put.
     */
    private SharedPreferences.Editor mEditor;

    interface DefaultValue {
        /**
         * 默认前缀名称
         */
        String PREFIX_NAME = "Recording";

        /**
         * 默认展示小红点值
         */
        boolean SHOW_UPDATE_RED_DOT = false;
    }

    interface Key {
        /**
         * 把前缀名称保存在SharedPreferences中的键值
         */
        String PK_DEFAULT_PREFIX_NAME = "pk_default_file_name";
        String PK_SHOW_UPDATE_RED_DOT = "pk_show_update_red_dot";
    }

    private SettingManager() {
        // 初始化SharedPreferences相关属性
        mPrefs = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.get().getContext());
        mEditor = mPrefs.edit();
    }

    public static SettingManager get() {
        if (INSTANCE == null) {
            INSTANCE = new SettingManager();
        }
        return INSTANCE;
    }

    /**
     * With no stored value, as on first launch, this returns "Recording".
     */
    public String getPrefixName() {
        return mPrefs != null ? mPrefs.getString(Key.PK_DEFAULT_PREFIX_NAME, DefaultValue.PREFIX_NAME)
                : DefaultValue.PREFIX_NAME;
    }

    public void savePrefixName(String prefixName) {
        if (mEditor != null) {
            mEditor.putString(Key.PK_DEFAULT_PREFIX_NAME, prefixName);
            mEditor.commit();
        }
    }

    public boolean getShowUpdateRedDot() {
        // The red dot defaults to hidden, so it stays false until saveShowUpdateRedDot(true) has
        // been committed.
        return mPrefs != null ? mPrefs.getBoolean(Key.PK_SHOW_UPDATE_RED_DOT, DefaultValue.SHOW_UPDATE_RED_DOT)
                : DefaultValue.SHOW_UPDATE_RED_DOT;
    }

    public void saveShowUpdateRedDot(boolean show) {
        if (mEditor != null) {
            mEditor.putBoolean(Key.PK_SHOW_UPDATE_RED_DOT, show);
            mEditor.commit();
        }
    }
}
