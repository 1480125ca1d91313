/*
 * Checks how BaseActivity loads the main data for a screen. Screen counts its onDataLoaded calls,
 * and forgetMainData clears the MainDataPresenter singleton so that each test starts with no main
 * data. The tests cover a first load, a later screen served from data already there, a backend
 * that does not answer, and a screen destroyed before the data came. restoreAddress resets the
 * service URLs after each test.
 */
package com.garreza.peach.view;

import android.content.Intent;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.MainApp;
import com.garreza.peach.ServiceList;
import com.garreza.peach.presenter.MainDataPresenter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase
{
    /** A screen of the app: BaseActivity calls its onDataLoaded once the main data is there. */
    public static class Screen extends BaseActivity
    {
        int loaded;

        @Override
        void onDataLoaded()
        {
            loaded++;
        }
    }

    static void forgetMainData() throws Exception
    {
        // Nulls the private static field instance through reflection, dropping any main data
        // loaded by an earlier test.
        Field field = MainDataPresenter.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void restoreAddress()
    {
        ServiceList.changeServiceUrls(BackendServer.ADDRESS, ServiceList.DEFAULT_MQTT_SERVICE_URL);
    }

    @Test
    public void startLoadsMainDataThenRunsOnDataLoaded() throws Exception
    {
        forgetMainData();
        Screen screen = start(Screen.class, new Intent());
        // loaded reaching exactly 1 within 10000 ms shows onDataLoaded ran once for the first
        // screen.
        assertTrue(idle(() -> screen.loaded == 1, 10000));
        assertEquals("90高清", MainDataPresenter.getInstance().getHotSitesDataPresenter().getItem(0).getStr("title"));
        // The pushUpdate config loaded with the main data carries the service address that
        // MainApp.getConfig reads back.
        assertEquals("127.0.0.1:18700", MainApp.getConfig("pushUpdate").getStr("service"));
        assertEquals(screen, MainApp.getCurrentActivity());

        // Data already there: the next screen is answered at once, the earlier one no more.
        Screen next = start(Screen.class, new Intent());
        assertTrue(idle(() -> next.loaded == 1, 2000));
        // The first screen is not called again when the second one gets its data.
        assertEquals(1, screen.loaded);
    }

    @Test
    public void stoppedBackendShowsTheErrorToast() throws Exception
    {
        forgetMainData();
        // Nothing answers at this address during the test, so the main data load fails.
        ServiceList.changeServiceUrls("http://127.0.0.1:9/", ServiceList.DEFAULT_MQTT_SERVICE_URL);
        Screen screen = start(Screen.class, new Intent());
        assertTrue(idle(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("加载数据失败"));
        // Once the load fails, onDataLoaded is never called for this screen.
        assertEquals(0, screen.loaded);

        // The next screen loads again once the backend answers.
        restoreAddress();
        Screen next = start(Screen.class, new Intent());
        // A new screen starts a fresh load after the address is restored, and MainApp still lists
        // open activities.
        assertTrue(idle(() -> next.loaded == 1, 10000));
        assertNotNull(MainDataPresenter.getInstance().getMainData());
        assertFalse(MainApp.dumpActivity().isEmpty());
    }

    @Test
    public void screenClosedBeforeTheMainDataCameIsNotAnswered() throws Exception
    {
        forgetMainData();
        // The screen is destroyed right after create, so when the data arrives within 10000 ms its
        // count must stay 0.
        Screen closed = Robolectric.buildActivity(Screen.class, new Intent()).create().destroy().get();
        assertTrue(idle(() -> MainDataPresenter.getInstance().getMainData() != null, 10000));
        assertEquals(0, closed.loaded);
    }
}
