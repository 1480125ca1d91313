/*
 * Static wrapper over one private SharedPreferences file named "config", shared by the whole
 * process. init must run before any getter or setter, because every one of them dereferences the
 * static sharedPreferences field. Readers fall back to fixed defaults ("" for strings, 0 for ints,
 * false for booleans) unless an overload takes one; writers use apply().
 */
package com.garreza.peach.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * 当地内存
 */

public class SPUtils {


    /**
     * 默认
     */
    private static final String DEFAULT_STRING_VALUE = "";
    /**
     * Key strings are the names stored on disk, so changing one leaves values saved under the old
     * name unreachable.
     */
    public static final String KEY_HOME_PAGE_SITE = "KEY_HOME_PAGE_SITE";
    /**
     * 本地内存文件名
     */
    private static final String preferencesName = "config";
    public static final String KEY_FIRST = "KEY_FIRST";
    /**
     * 渠道KEY
     */
    public static final String KEY_CHANNEL = "KEY_CHANNEL";
    /**
     * 本地保存直播默认配置
     */
    public static final String KEY_ZHIBO_DEFAULT = "KEY_ZHIBO_DEFAULT";

    /**
     * 资源网站
     */
    public static final String KEY_SOURCE_SITE = "KEY_SOURCE_SITE";
    /**
     * 超时
     */
    public static final String KEY_SETTING_TIMEOUT = "KEY_SETTING_TIMEOUT";
    /**
     * 显示
     */
    public static final String KEY_SETTING_TEXTURE = "KEY_SETTING_TEXTURE";
    /**
     * 解码
     */
    public static final String KEY_SETTING_DECODE = "KEY_SETTING_DECODE";
    /**
     * 是否显示网页
     */
    public static final String KEY_SETTING_WEB_SHOW = "KEY_SETTING_WEB_SHOW";


    public static final String KEY_SETTING_SWITCH = "KEY_SETTING_SWITCH";
    private static SharedPreferences sharedPreferences;

    /**
     * 初始化数据
     */
    public static void init(@NonNull Context context) {
        // Only the first call creates the instance; later calls, whatever context they pass, keep
        // it.
        if (sharedPreferences == null) {
            // Holds the application context rather than the caller's context, so the static field
            // does not keep an Activity alive.
            sharedPreferences = context.getApplicationContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        }
    }

    /**
     * 读取字符串
     */
    public static String getString(String key) {
        return sharedPreferences.getString(key, DEFAULT_STRING_VALUE);
    }

    public static void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a getString
        // right after sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public static int getInt(String key) {
        // A stored 0 and a missing key both return 0; use the two-argument overload to tell them
        // apart.
        return sharedPreferences.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

}
