/*
 * Robolectric tests for the site home page screen. The first test loads the 1090s home as labelled
 * section rows with inner item lists and scrolls until 6 sections are in. It then returns to the
 * top via ScrollToTopEvent, opens a detail page, and switches sites with SwitchContentEvent. In
 * that sequence nangua loads, daixiong fails with one ErrorEvent, and HOME reloads with the list
 * focused again. The second test picks a home site in the settings screen while the home page is
 * paused and expects new content on resume. The third destroys the page while a switch is
 * answered.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.rxjava.ErrorEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.ScrollToTopEvent;
import com.garreza.peach.rxjava.SwitchContentEvent;
import com.garreza.peach.utils.SPUtils;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VodPageActivityTest extends AppTestBase
{
    /**
     * pageConfig for the 1090s home. It is used as the intent extra and, wrapped under "data", as
     * the SwitchContentEvent payload that brings the page back.
     */
    static final Kv HOME = Kv.by("dataFormat", "1090s").set("dataType", "page").set("data", "home").set("title", "90高清");

    @Test
    public void siteHomeShowsSectionsAndSwitchesSite()
    {
        List<ErrorEvent> errors = new ArrayList<>();
        // Collects every ErrorEvent posted during the test; the daixiong switch below is expected
        // to add one titled 拉取数据失败.
        RxBus2.getInstance().toObservable(ErrorEvent.class).subscribe(errors::add);
        VodPageActivity activity = start(VodPageActivity.class, new Intent().putExtra("pageConfig", HOME.toJson()));
        TvRecyclerView list = activity.findViewById(R.id.tvContentView);
        assertTrue(idle(() -> count(list) >= 2, 5000));
        assertEquals("90高清", ((TextView) activity.findViewById(R.id.txtMenuName)).getText().toString());
        // The inner list of the first section is held now, before the scrolling below, and its
        // first item is clicked after the scroll back to the top.
        TvRecyclerView items = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.trvItems);
        assertEquals("热播电影", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.txtLabel));
        // Each pass scrolls to the last row so more sections load, then waits 500 ms. After at
        // most 5 passes there must be exactly 6 sections.
        for(int i = 0; i < 5 && count(list) < 6; i++)
        {
            list.scrollToPosition(count(list) - 1);
            idle(() -> false, 500);
        }
        assertEquals(6, count(list));
        RxBus2.getInstance().post(new ScrollToTopEvent());
        // findViewHolderForAdapterPosition gives null for a position with no laid-out view, so a
        // non-null row 0 means ScrollToTopEvent brought the top back.
        assertTrue(idle(() -> list.findViewHolderForAdapterPosition(0) != null, 2000));

        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Kv arguments = detailArguments(shadowOf(activity).getNextStartedActivity());
        assertEquals("1090s", arguments.getStr("dataFormat"));
        assertTrue(arguments.getStr("data").endsWith("/1090s/detail/205.html"));

        // every home site of Settings has its page: 南瓜影视's sections are its titles by type
        Object home = list.getAdapter();
        // The adapter identity is the completion signal: a switch is done when the list holds a
        // different adapter. For nangua, row 1 must then be labelled 电视剧.
        RxBus2.getInstance().post(new SwitchContentEvent(Kv.by("data", Kv.by("dataFormat", "nangua").set("dataType", "page").set("data", "home"))));
        assertTrue(idle(() -> list.getAdapter() != home && list.findViewHolderForAdapterPosition(1) != null, 5000));
        assertEquals("电视剧", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.txtLabel));
        RxBus2.getInstance().post(new SwitchContentEvent(Kv.by("data", Kv.by("dataFormat", "daixiong").set("dataType", "page").set("data", "home"))));
        // daixiong's home cannot be fetched. The expected result is one ErrorEvent with that title
        // and no loading dialog left showing.
        assertTrue(idle(() -> errors.size() == 1, 5000));
        assertEquals("拉取数据失败", errors.get(0).getTitle());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Object before = list.getAdapter();
        // Switching back to HOME must install yet another adapter and give the list focus again.
        RxBus2.getInstance().post(new SwitchContentEvent(Kv.by("data", HOME)));
        assertTrue(idle(() -> list.getAdapter() != before && list.hasFocus(), 5000));
    }

    @Test
    public void homeSiteChosenInSettingsReachesThePausedHomePage()
    {
        ActivityController<VodPageActivity> home = openScreen(VodPageActivity.class, new Intent().putExtra("pageConfig", HOME.toJson()));
        TvRecyclerView list = home.get().findViewById(R.id.tvContentView);
        assertTrue(idle(() -> count(list) >= 2, 5000));
        Object before = list.getAdapter();
        // The home page is paused while the settings screen runs over it. The stored home site is
        // set to empty first, so the site on record afterwards comes from checking radioSite2.
        home.pause();
        SPUtils.putString(SPUtils.KEY_HOME_PAGE_SITE, "");
        ActivityController<AppSettingActivity> settings = Robolectric.buildActivity(AppSettingActivity.class, new Intent()).setup();
        settings.get().radioSite2.setChecked(true);
        settings.pause().stop().destroy();
        // The new adapter and list focus are expected only once the home page resumes.
        home.resume();
        assertTrue(idle(() -> list.getAdapter() != before && list.hasFocus(), 5000));
    }

    @Test
    public void switchAnsweredAfterThePageClosedIsDropped()
    {
        ActivityController<VodPageActivity> home = Robolectric.buildActivity(VodPageActivity.class, new Intent().putExtra("pageConfig", HOME.toJson())).setup();
        assertTrue(idle(() -> count(home.get().tvContentView) >= 2, 5000));
        // The nangua switch is posted and its queued work run, then the page is destroyed before
        // the reply. The 2000 ms idle lets the late reply arrive, and the test passes if it causes
        // no failure.
        RxBus2.getInstance().post(new SwitchContentEvent(Kv.by("data", Kv.by("dataFormat", "nangua").set("dataType", "page").set("data", "home"))));
        shadowOf(Looper.getMainLooper()).idle();
        home.pause().stop().destroy();
        idle(() -> false, 2000);
    }
}
