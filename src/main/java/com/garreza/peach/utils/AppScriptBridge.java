/*
 * Static facade that lets outside callers read app state and drive the app without holding
 * references to it. Each method makes one call to the MainApp singleton, the MainDataPresenter
 * singleton or ServiceList and returns its result unchanged; the class keeps no state of its own.
 */
package com.garreza.peach.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.garreza.peach.MainApp;
import com.garreza.peach.ServiceList;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.UserInfo;
import com.garreza.peach.presenter.MainDataPresenter;

/**
 * 自己的的类 外部控制交互
 */

public class AppScriptBridge {

    public static Kv getSettings() {
        return MainDataPresenter.getInstance().getSettings();
    }

    public static int getVersionCode() {
        return MainApp.getInstance().getVersionCode();
    }

    public static String getVersionName() {
        return MainApp.getInstance().getVersionName();
    }

    public static Context getContext() {
        return MainApp.getContext();
    }

    public static String getDeviceUuid() {
        return MainApp.getInstance().getDeviceUuid();
    }

    public static UserInfo getUserInfo() {
        // Reads the userInfo field directly, so callers get whatever object MainApp holds at the
        // moment of the call.
        return MainApp.getInstance().userInfo;
    }

    public static PackageManager getPackageManager() {
        return MainApp.getInstance().getPackageManager();
    }

    public static String getPackageName() {
        return MainApp.getInstance().getPackageName();
    }

    public static String getString(int id) {
        return MainApp.getInstance().getString(id);
    }

    /**
     * 当前正在哪个页面
     */
    public static Activity currentActivity() {
        return MainApp.getCurrentActivity();
    }

    /**
     * 关闭指定ACTIVITY
     */
    public static void finishActivity(Class<?> clazz) {
        MainApp.finishActivity(clazz);
    }

    /**
     * 打印是哪个页面 CLASS
     */
    public static String dumpActivity() {
        return MainApp.dumpActivity();
    }

    /**
     * 修改服务地址
     */
    public static void changeServiceUrls(String httpServiceUrl, String mqttServiceUrl) {
        // Both addresses go to ServiceList together; ServiceList decides what happens to
        // connections already open.
        ServiceList.changeServiceUrls(httpServiceUrl, mqttServiceUrl);
    }


    public static String getAppChannel() {
        return MainApp.getAppChannel();
    }

    /**
     * Same singleton that getSettings reads from, exposed for callers that need more than the
     * settings.
     */
    public static MainDataPresenter getMainDataPresenterl() {
        return MainDataPresenter.getInstance();
    }
}
