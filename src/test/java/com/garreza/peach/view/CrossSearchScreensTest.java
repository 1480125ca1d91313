/*
 * Drives the cross search, rank and special screens. Each opens with a title in its "vod" extra,
 * shows a dialog while the sites are searched, then lists the sites with their counts and the
 * result cards. Clicking a card shows its buttons; LEFT or RIGHT followed by another click starts
 * the player, the sync screen or the detail screen. The tests also check the player's history
 * entry and the arguments handed on.
 */
package com.garreza.peach.view;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.presenter.MainDataPresenter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CrossSearchScreensTest extends AppTestBase
{
    private <T extends Activity> T open(Class<T> screen, String title)
    {
        // Closes the screens opened earlier so that only the new one answers events, then waits
        // until the latest dialog exists and is hidden, which means the search has ended.
        closeScreens();
        ActivityController<T> c = openScreen(screen, new Intent().putExtra("vod", Kv.by("title", title).toJson()));
        idle(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        return c.get();
    }

    /** Selects the first result card and clicks it, which shows its buttons. */
    private static View openFirstCard(Activity a)
    {
        android.support.v7.widget.RecyclerView grid = a.findViewById(R.id.tvrContentView);
        grid.setItemAnimator(null);
        View card = grid.getChildAt(0);
        card.requestFocus();
        card.performClick();
        idle(() -> false, 100);
        return card;
    }

    /** Opens the first result card, moves to the button (RIGHT: 详情) and clicks again. */
    private static Intent pressButton(Activity a, int arrow)
    {
        View card = openFirstCard(a);
        assertEquals(View.VISIBLE, card.findViewById(R.id.lloButtons).getVisibility());
        sendKey(a, arrow);
        card.performClick();
        // Waits until a screen is started or a toast appears; when only a toast appears,
        // getNextStartedActivity returns null.
        idle(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null, 10000);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void crossSearchShowsSitesAndPlaysTheFirstEpisode()
    {
        Activity a = open(VodCrossSearchActivity.class, "流浪地球");
        // Two sites each found one film, giving the total "共2部影片".
        assertEquals("共2部影片", text(a.getWindow().getDecorView(), R.id.txtDataSize));
        assertTrue(a.getWindow().getDecorView().findViewById(R.id.tvrSiteList).isShown());
        android.support.v7.widget.RecyclerView sites = a.findViewById(R.id.tvrSiteList);
        assertEquals("搜索到1部影片", text(sites.getChildAt(0), R.id.txtInfo));
        assertEquals("搜索到1部影片", text(sites.getChildAt(1), R.id.txtInfo));
        sites.getChildAt(1).performClick();
        idle(() -> false, 200);
        View card = openFirstCard(a);
        // BACK hides the open card's buttons (INVISIBLE) instead of finishing the screen.
        sendKey(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFinishing());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.lloButtons).getVisibility());
        sites.getChildAt(0).performClick();
        idle(() -> false, 200);
        Intent player = pressButton(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(VodPlayerActivity.class.getName(), player.getComponent().getClassName());
        Kv presenter = MainDataPresenter.getInstance().getPlayData().getAsKv("presenter");
        // Playing from the first site puts daixiong first in the play data's source list.
        assertEquals("daixiong", presenter.getAsKvList("list").get(0).getStr("name"));
        int before = MainDataPresenter.getInstance().getHistoryPresenter().size();
        // Opening the player with the started intent shows "流浪地球 正片" and puts the entry first in
        // the history.
        assertEquals("流浪地球 正片", text(openScreen(VodPlayerActivity.class, player).get().getWindow().getDecorView(), R.id.txtTitle));
        Kv entry = MainDataPresenter.getInstance().getHistoryPresenter().get(0);
        assertEquals("流浪地球", entry.getStr("title"));
        assertEquals(15, entry.getToInt("gridType", 0));
        assertEquals("daixiong", entry.getStr("sourceName"));
        // The history size may stay the same when the title was already in it.
        assertTrue(before <= MainDataPresenter.getInstance().getHistoryPresenter().size());
    }

    @Test
    public void a1090sResultPlaysItsEpisodes()
    {
        Activity a = open(VodCrossSearchActivity.class, "漫长的季节");
        ((android.support.v7.widget.RecyclerView) a.findViewById(R.id.tvrSiteList)).getChildAt(1).performClick();
        idle(() -> false, 200);
        Intent player = pressButton(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(VodPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("漫长的季节 第1集", text(openScreen(VodPlayerActivity.class, player).get().getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("漫长的季节", MainDataPresenter.getInstance().getHistoryPresenter().get(0).getStr("title"));
    }

    @Test
    public void aSecondSearchShowsOnlyItsOwnCounts()
    {
        open(VodCrossSearchActivity.class, "山海情");
        android.support.v7.widget.RecyclerView sites = open(VodCrossSearchActivity.class, "疯狂的石头").findViewById(R.id.tvrSiteList);
        // The first site shows its default text instead of a count, so the earlier search's count
        // is not carried over.
        assertEquals("高速线路,推荐使用", text(sites.getChildAt(0), R.id.txtInfo));
        assertEquals("搜索到1部影片", text(sites.getChildAt(1), R.id.txtInfo));
    }

    @Test
    public void detailButtonOpensTheDetailWithStandArguments()
    {
        Kv arguments = detailArguments(pressButton(open(VodCrossSearchActivity.class, "三体"), KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("stand", arguments.getStr("dataFormat"));
        // The detail screen receives the "stand" format with all three episodes.
        assertEquals(3, arguments.getAsKv("data").getAsKvList("playList").size());
    }

    @Test
    public void titleFoundNowhereLeavesTheGridEmpty()
    {
        Activity a = open(VodCrossSearchActivity.class, "没有这部");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        android.support.v7.widget.RecyclerView grid = a.findViewById(R.id.tvrContentView);
        // With no results, the grid has no adapter or no items, and the count text is empty.
        assertTrue(grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0);
        assertEquals("", text(a.getWindow().getDecorView(), R.id.txtDataSize));
    }

    @Test
    public void syncFirstAndUnknownTypes()
    {
        Intent sync = pressButton(open(VodCrossSearchActivity.class, "三体"), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(SynchronizationActivity.class.getName(), sync.getComponent().getClassName());
        // For this title, LEFT leads to the sync screen with the message "请先同步设备".
        assertEquals("请先同步设备", Kv.fromJson(sync.getStringExtra("data")).getStr("message"));
        // An unknown type starts no screen and shows the version toast instead.
        assertEquals(null, pressButton(open(VodCrossSearchActivity.class, "深海"), KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("客户端版本过低,请升级到最新版本...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rankAndSpecialScreensSearchAndPlay()
    {
        for(Class<? extends Activity> screen : new Class[] {VodRankActivity.class, VodSpecialActivity.class})
        {
            Activity a = open(screen, "流浪地球");
            assertEquals("共2部影片", text(a.getWindow().getDecorView(), R.id.txtDataSize));
            assertEquals(VodPlayerActivity.class.getName(), pressButton(a, KeyEvent.KEYCODE_DPAD_LEFT).getComponent().getClassName());
            // RIGHT is tried on a freshly opened screen, because open closes the previous one.
            assertEquals(VodDetailActivity.class.getName(), pressButton(open(screen, "流浪地球"), KeyEvent.KEYCODE_DPAD_RIGHT).getComponent().getClassName());
        }
        Activity cross = openScreen(CrossSearchActivity.class, new Intent()).get();
        idle(() -> cross.findViewById(R.id.tvrSiteList) != null, 5000);
        // Opened without a title, the cross search screen still shows its site list.
        assertTrue(cross.findViewById(R.id.tvrSiteList).isShown());
    }
}
