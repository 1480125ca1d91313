/*
 * Checks that AppScriptBridge reports the running app's settings, version, package, device id,
 * channel and main presenter, tracks and finishes the current activity, and rewrites the
 * ServiceList URLs when service addresses change. A second test checks the update offer, and the
 * toast the update action becomes when the shared main data has no update entry. Both tests rely
 * on AppTestBase having loaded the main data before each test.
 */
package com.garreza.peach;

import android.content.Intent;

import com.garreza.peach.entity.UpdateInfo;
import com.garreza.peach.presenter.CheckUpdatePresenter;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.utils.AppScriptBridge;
import com.garreza.peach.utils.SPUtils;
import com.garreza.peach.view.StartTest;

import org.junit.Test;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppScriptBridgeTest extends AppTestBase
{
    @Test
    public void bridgeAnswersFromTheRunningApp()
    {
        assertEquals(60000, AppScriptBridge.getSettings().getToInt("timeout", 0));
        assertEquals(1, AppScriptBridge.getVersionCode());
        assertEquals("1.0", AppScriptBridge.getVersionName());
        assertEquals("com.garreza.peach", AppScriptBridge.getPackageName());
        // The device id is 32 characters long and stays the same across calls, and the bridge's
        // user info uses it as the user name.
        String uuid = AppScriptBridge.getDeviceUuid();
        assertEquals(32, uuid.length());
        assertEquals(uuid, AppScriptBridge.getDeviceUuid());
        assertEquals(uuid, AppScriptBridge.getUserInfo().getUserName());
        // The channel is read from SPUtils when it is asked for, so writing "200" first is what
        // the bridge then reports.
        SPUtils.putString(SPUtils.KEY_CHANNEL, "200");
        assertEquals("200", AppScriptBridge.getAppChannel());
        assertEquals(MainDataPresenter.getInstance(), AppScriptBridge.getMainDataPresenterl());

        // start runs the screen through setup and idles briefly, so the bridge already counts it
        // as the current activity.
        StartTest.Screen screen = start(StartTest.Screen.class, new Intent());
        assertEquals(screen, AppScriptBridge.currentActivity());
        assertTrue(AppScriptBridge.dumpActivity().contains("Screen"));
        AppScriptBridge.finishActivity(StartTest.Screen.class);
        assertTrue(screen.isFinishing());

        AppScriptBridge.changeServiceUrls("http://10.1.2.3:80", "tcp://10.1.2.3:1883");
        assertEquals("http://10.1.2.3:80/api/search", ServiceList.SEARCH_URL);
        assertEquals("tcp://10.1.2.3:1883", ServiceList.MQTT_SERVICE_URL);
        // ServiceList fields are static and outlive this test, so the original addresses are put
        // back for later tests.
        AppScriptBridge.changeServiceUrls(BackendServer.ADDRESS, ServiceList.DEFAULT_MQTT_SERVICE_URL);
    }

    @Test
    public void checkUpdateOffersTheNewerVersion()
    {
        // call blocks until the callback answers; the offered versionCode 2 is above the app's own
        // version code of 1.
        UpdateInfo answer = (UpdateInfo) call(CheckUpdatePresenter.getInstance()::checkUpdate);
        assertEquals(2, answer.getVersionCode());
        assertEquals("com.garreza.peach", answer.getPackageName());
        assertEquals("view://update", CheckUpdatePresenter.getInstance().getUpdateAction().getStr("action"));

        // MainDataPresenter is a singleton shared by every test, so the removed entry is put back
        // in finally even if an assertion fails.
        Object info = MainDataPresenter.getInstance().getMainData().remove("updateInfo");
        try
        {
            // Without "updateInfo", checkUpdate answers an error text, and the update action
            // becomes a toast carrying non-empty data.
            assertEquals("未发现版本信息!", call(CheckUpdatePresenter.getInstance()::checkUpdate));
            assertEquals("toast", CheckUpdatePresenter.getInstance().getUpdateAction().getStr("action"));
            assertFalse(CheckUpdatePresenter.getInstance().getUpdateAction().getStr("data").isEmpty());
        }
        finally
        {
            MainDataPresenter.getInstance().getMainData().put("updateInfo", info);
        }
    }
}
