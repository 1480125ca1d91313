package com.garreza.peach;

import android.app.Activity;
import android.content.Intent;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Launch;

/**
 * Starts the stand-ins and waits for the main data that MainApp loads, as the app does at start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    @Before
    public void startApp()
    {
        if(!Launch.startApp())
        {
            throw new AssertionError("main data not loaded");
        }
    }

    protected static boolean idle(Launch.Condition condition, long millis)
    {
        return Launch.idle(condition, millis);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent)
    {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(() -> false, 100);
        return activity;
    }
}
