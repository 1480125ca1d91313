package com.garreza.peach;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.parse.callback.IAppCallback;
import com.garreza.peach.view.VodDetailActivity;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Launch;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-ins and waits for the main data that MainApp loads, as the app does at start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    protected List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** The screens a test opened: closed after it, so that they answer no later test's events. */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startApp() throws Exception
    {
        if(!Launch.startApp())
        {
            throw new AssertionError("main data not loaded");
        }
        services = Launch.startServices();
    }

    @After
    public void closeScreens()
    {
        // Replies still on their way (a load-more the list asked for) reach their screens first.
        awaitReplies();
        for(ActivityController<?> c : controllers)
        {
            c.pause().stop().destroy();
        }
        controllers.clear();
    }

    /** Ends the services this test's app started (they hold the device port and the broker session). */
    @After
    public void stopServices()
    {
        for(ServiceController<? extends Service> service : services)
        {
            service.destroy();
        }
    }

    /** Makes a call and waits for its answer: the data, or the error text as a String. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object call(java.util.function.Consumer<IAppCallback> call)
    {
        final Object[] answer = new Object[1];
        call.accept(new IAppCallback()
        {
            @Override
            public void onSuccess(Object data)
            {
                answer[0] = data;
            }

            @Override
            public void onError(String message)
            {
                answer[0] = message;
            }
        });
        idle(() -> answer[0] != null, 10000);
        return answer[0];
    }

    /** Waits until the app's HTTP calls have ended and their replies have run. */
    protected static void awaitReplies()
    {
        okhttp3.Dispatcher calls = MainApp.getInstance().myOkHttp.getOkHttpClient().dispatcher();
        idle(() -> {
            boolean none = calls.runningCallsCount() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            return none && calls.runningCallsCount() == 0;
        }, 10000);
    }

    protected static boolean idle(BooleanSupplier condition, long millis)
    {
        return Launch.idle(condition, millis);
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent)
    {
        T activity = openScreen(screen, intent).get();
        idle(() -> false, 100);
        return activity;
    }

    /** Opens a screen that closes after the test, for a test that pauses, resumes or destroys it. */
    protected <T extends Activity> ActivityController<T> openScreen(Class<T> screen, Intent intent)
    {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(c);
        return c;
    }

    /** The arguments that a screen hands the detail screen it started (it must be the detail screen). */
    protected static Kv detailArguments(Intent started)
    {
        org.junit.Assert.assertEquals(VodDetailActivity.class.getName(), started.getComponent().getClassName());
        return Kv.fromJson(started.getStringExtra("arguments"));
    }

    /** A key as the screen's window sends it, then the screen's clock moves on a second. */
    protected static void sendKey(Activity screen, int code)
    {
        Launch.key(screen.getWindow().getDecorView(), code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** The text of the view with that id under root. */
    protected static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The focus border that a screen adds to its content view. */
    protected static FocusBorder border(Activity a)
    {
        ViewGroup content = a.findViewById(android.R.id.content);
        for(int i = 0; i < content.getChildCount(); i++)
        {
            if(content.getChildAt(i) instanceof FocusBorder)
            {
                return (FocusBorder) content.getChildAt(i);
            }
        }
        throw new AssertionError("no border");
    }

    /** The item count that the list's adapter has announced since now, as a RecyclerView tracks it. */
    protected static int[] announced(TvRecyclerView list)
    {
        int[] n = {count(list)};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onChanged()
            {
                n[0] = count(list);
            }

            @Override
            public void onItemRangeInserted(int start, int added)
            {
                n[0] += added;
            }

            @Override
            public void onItemRangeRemoved(int start, int removed)
            {
                n[0] -= removed;
            }
        });
        return n;
    }

    protected static int count(TvRecyclerView list)
    {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    protected static Button findButton(View view, String text)
    {
        if(view instanceof Button && text.contentEquals(((Button) view).getText()))
        {
            return (Button) view;
        }
        if(view instanceof android.view.ViewGroup)
        {
            for(int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                Button found = findButton(((android.view.ViewGroup) view).getChildAt(i), text);
                if(found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
