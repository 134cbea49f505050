package com.elrebex.base.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.user.UserCache;

public class PreferenceUtils {
    /**
     * 查看偏好设置是否包含指定key
     *
     * @param key
     * @return
     */
    public static boolean contains(String key) {
        return getPrefs().contains(key);
    }

    /**
     * 查找指定用户的偏好设置中是否包含指定key
     *
     * @param key
     * @return
     */
    public static boolean containsForUser(String key) {
        return contains(String.format("%s_%s", key, UserCache.getInstance().getUserId()));
    }

    /**
     * 获取布尔类型的偏好设置
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    /**
     * 获取指定用户的布尔类型偏好设置
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public static boolean getBooleanForUser(String key, boolean defaultValue) {
        return getBoolean(String.format("%s_%s", key, UserCache.getInstance().getUserId()), defaultValue);
    }

    /**
     * 获取偏好设置
     *
     * @return
     */
    public static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }

    /**
     * 获取整型的偏好设置
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    /**
     * 获取长整型的偏好设置
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public static long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    /**
     * 获取指定用户的长整形类型的偏好设置
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public static long getLongForUser(String key, long defaultValue) {
        return getLong(String.format("%s_%s", key, UserCache.getInstance().getUserId()), defaultValue);
    }

    /**
     * 获取字符串类型的偏好设置
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    /**
     * 获取指定用户的字符串类型的偏好设置
     *
     * @param key
     * @param defaultKey
     * @return
     */
    public static String getStringForUser(String key, String defaultKey) {
        return getString(String.format("%s_%s", key, UserCache.getInstance().getUserId()), defaultKey);
    }

    /**
     * 添加指定布尔类型的偏好设置
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 添加指定用户的布尔类型偏好设置
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean putBooleanForUser(String key, boolean value) {
        return putBoolean(String.format("%s_%s", key, UserCache.getInstance().getUserId()), value);
    }

    /**
     * 添加整形的偏好设置
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 添加长整形类型的偏好设置
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * 添加指定用户的长整形类型偏好设置
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean putLongForUser(String key, long value) {
        return putLong(String.format("%s_%s", key, UserCache.getInstance().getUserId()), value);
    }

    /**
     * 添加字符串类型的偏好设置
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * 添加指定用户的字符串类型偏好设置
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean putStringForUser(String key, String value) {
        return putString(String.format("%s_%s", key, UserCache.getInstance().getUserId()), value);
    }

    /**
     * 删除指定键值的偏好设置
     *
     * @param key
     * @return
     */
    public static boolean remove(String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(key);
        return editor.commit();
    }
}
