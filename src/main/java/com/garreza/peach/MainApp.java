/*
 * Sets up the app when its process starts. It registers itself as the static instance and
 * initializes SPUtils, then replaces the ServiceList defaults with the stored addresses. Next it
 * creates the HTTP client and a UserInfo named by the persisted device id, loads main data and
 * starts two services. Static helpers build request parameters from the device id, package version
 * and channel. A static list filled by addActivity and removeActivity lets finishActivity close
 * each open activity of one class. The static helpers read instance, so they work only after
 * onCreate has set it.
 */
package com.garreza.peach;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garreza.peach.entity.DeviceInfo;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.UserInfo;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.service.CrossScreenService;
import com.garreza.peach.service.MyMqttService;
import com.garreza.peach.utils.SPUtils;
import com.tsy.sdk.myokhttp.MyOkHttp;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The application: starts the services, loads the main data and keeps the stack of open screens.
 */
public class MainApp extends Application
{
    public static final String KEY_HTTP_SERVICE_URL = "KEY_HTTP_SERVICE_URL";
    public static final String KEY_MQTT_SERVICE_URL = "KEY_MQTT_SERVICE_URL";
    private static final String KEY_DEVICE_UUID = "KEY_DEVICE_UUID";

    private static MainApp instance;
    private static final List<Activity> activities = new ArrayList<>();
    private static Activity currentActivity;
    private static boolean contentFocused;

    public MyOkHttp myOkHttp;
    public UserInfo userInfo;
    public DeviceInfo deviceInfo = new DeviceInfo();

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before anything else so that static helpers reading instance (getContext,
        // getCommonParams, createParameter) work from this point on.
        instance = this;
        // SPUtils must be ready before useStoredServiceUrls and getDeviceUuid read settings below.
        SPUtils.init(this);
        // Runs before main data loads and the services start, replacing the local defaults that
        // ServiceList set when its class loaded.
        useStoredServiceUrls();
        myOkHttp = new MyOkHttp();
        userInfo = new UserInfo();
        userInfo.setUserName(getDeviceUuid());
        MainDataPresenter.getInstance().load();
        startService(new Intent(this, CrossScreenService.class));
        startService(new Intent(this, MyMqttService.class));
    }

    /** Derives the service addresses from the stored settings (this machine's without them). */
    public static void useStoredServiceUrls()
    {
        ServiceList.changeServiceUrls(setting(KEY_HTTP_SERVICE_URL, ServiceList.DEFAULT_HTTP_SERVICE_URL), setting(KEY_MQTT_SERVICE_URL, ServiceList.DEFAULT_MQTT_SERVICE_URL));
    }

    private static String setting(String key, String defaultValue)
    {
        String value = SPUtils.getString(key);
        // Null and "" both count as unset, so storing an empty string brings back the default.
        return StringUtils.isEmpty(value) ? defaultValue : value;
    }

    public static MainApp getInstance()
    {
        return instance;
    }

    public static Context getContext()
    {
        return instance.getApplicationContext();
    }

    public int getVersionCode()
    {
        PackageInfo info = packageInfo();
        // Reports 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName()
    {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    private PackageInfo packageInfo()
    {
        try
        {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    public String getDeviceUuid()
    {
        // The id is made on the first call and saved. Later calls return the same value until the
        // preference is cleared.
        String uuid = SPUtils.getString(KEY_DEVICE_UUID);
        if(StringUtils.isEmpty(uuid))
        {
            // A random UUID with its four dashes removed leaves 32 hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
            SPUtils.putString(KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    public static String getAppChannel()
    {
        return SPUtils.getString(SPUtils.KEY_CHANNEL);
    }

    /**
     * The base parameters of every request to the backend; callers add their own "data".
     */
    public static Map<String, String> getCommonParams()
    {
        // A TreeMap iterates in key order (channel, packageName, uuid, versionCode, versionName),
        // whatever order the puts use.
        Map<String, String> params = new TreeMap<>();
        params.put("uuid", instance.getDeviceUuid());
        params.put("versionCode", String.valueOf(instance.getVersionCode()));
        params.put("versionName", instance.getVersionName());
        params.put("channel", getAppChannel());
        params.put("packageName", instance.getPackageName());
        return params;
    }

    public static Kv createParameter(String action)
    {
        // Unlike getCommonParams, this puts versionCode as an int, not as its text.
        return Kv.by("action", action).set("uuid", instance.getDeviceUuid()).set("versionCode", instance.getVersionCode());
    }

    public static Kv getConfig(String name)
    {
        return MainDataPresenter.getInstance().getConfig().getAsKv(name);
    }

    public static void addActivity(Activity activity)
    {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity)
    {
        // If the removed activity is the current one, the current activity is cleared so a removed
        // activity is not handed out again.
        activities.remove(activity);
        if(currentActivity == activity)
        {
            currentActivity = null;
        }
    }

    public static void finishActivity(Class<?> clazz)
    {
        // Iterates over a copy, so the loop is not broken if the list changes while activities
        // finish.
        for(Activity activity : new ArrayList<>(activities))
        {
            // Only exact class matches are finished; subclasses of clazz are left open.
            if(activity.getClass().equals(clazz))
            {
                activity.finish();
            }
        }
    }

    public static Activity getCurrentActivity()
    {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity)
    {
        currentActivity = activity;
    }

    /**
     * One simple class name per line, in the order the activities were added.
     */
    public static String dumpActivity()
    {
        StringBuilder builder = new StringBuilder();
        for(Activity activity : activities)
        {
            builder.append(activity.getClass().getSimpleName()).append('\n');
        }
        return builder.toString();
    }

    public static void setContentFocused(boolean focused)
    {
        contentFocused = focused;
    }
}
