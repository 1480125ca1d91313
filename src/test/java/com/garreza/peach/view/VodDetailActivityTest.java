package com.garreza.peach.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.rxjava.WeiXinSignedLocalEvent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import standin.Launch;
import standin.SitesServer;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w960dp-h540dp-land")
public class VodDetailActivityTest extends AppTestBase
{

    private VodDetailActivity open(Kv arguments, String shown)
    {
        // The arguments travel as a JSON string in the arguments extra.
        VodDetailActivity activity = openScreen(VodDetailActivity.class, new Intent().putExtra("arguments", arguments.toJson())).get();
        boolean ok = idle(() -> Launch.texts(activity.getWindow().getDecorView()).contains(shown), 10000);
        // On failure the message lists every text the window shows, to tell what came up instead.
        assertTrue(shown + " not in " + Launch.texts(activity.getWindow().getDecorView()), ok);
        return activity;
    }

    /** The item at index of the section row whose label is label. */
    private static View item(VodDetailActivity activity, String label, int index)
    {
        // Walks the rows of tvVodInfoView and skips any row that has no txtLabel.
        for(int i = 0; i < activity.tvVodInfoView.getChildCount(); i++)
        {
            View row = activity.tvVodInfoView.getChildAt(i);
            TextView txtLabel = row.findViewById(R.id.txtLabel);
            if(txtLabel != null && label.contentEquals(txtLabel.getText()))
            {
                // getChildAt counts only laid out children of the row's list, not adapter
                // positions.
                return ((RecyclerView) row.findViewById(R.id.tvSectionItems)).getChildAt(index);
            }
        }
        // No row with that label fails the test, with the label as the message.
        throw new AssertionError(label);
    }

    private static Intent started(VodDetailActivity activity)
    {
        // 300 ms of looper time lets the click handler post its startActivity before it is read.
        idle(() -> false, 300);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Kv douban(String id, String type)
    {
        return Kv.by("dataFormat", "douban").set("id", id).set("type", type);
    }

    @Test
    public void doubanDetailShowsItsSections()
    {
        VodDetailActivity activity = open(douban("1001", "movie"), "演职员");
        String texts = Launch.texts(activity.tvVodInfoView);
        // Each expected text is checked on its own, with the text as the failure message.
        for(String shown : new String[] {"星际归途", "豆瓣评分 8.6", "导演: 林远", "主演: 周白 / 沈青 / 韩默", "科幻 冒险 / 中国大陆 / 128分钟", "一支补给船队", "预告片/剧照", "推荐影片", "长河往事", "林远 导演"})
        {
            assertTrue(shown, texts.contains(shown));
        }
        // The main layout's background is set to a GradientDrawable once the detail is shown.
        assertTrue(activity.lloMain.getBackground() instanceof GradientDrawable);
    }

    @Test
    public void unknownSubjectOrSiteFormatAlertsAndCloses()
    {
        VodDetailActivity missing = open(douban("9999", "movie"), "请求失败或无对应影片数据");
        VodDetailActivity format = open(Kv.by("dataFormat", "nosuchsite").set("data", "http://127.0.0.1:1/x"), "不支持的数据格式，请升级后使用");
        // Both screens show their alert; after six seconds of looper time both are finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(missing.isFinishing() && format.isFinishing());
    }

    @Test
    public void siteFormatDetailComesFromTheSiteScript()
    {
        // The 1090s format loads its detail page from the address given as data and shows the
        // intro taken from it.
        VodDetailActivity activity = open(Kv.by("dataFormat", "1090s").set("data", SitesServer.ADDRESS + "1090s/detail/102.html"), "三体");
        assertTrue(Launch.texts(activity.tvVodInfoView).contains("纳米科学家汪淼卷入一场神秘事件。"));
    }

    @Test
    public void playShowsTheSourcesAndAnEpisodeOpensThePlayer()
    {
        VodDetailActivity activity = open(douban("1001", "movie"), "推荐影片");
        // Play lists the sources as rows labeled by source name. Clicking the second episode opens
        // VodPlayerActivity, with current set to 1 and the episode titled 下 in the play data.
        activity.findViewById(R.id.btnPlay).performClick();
        assertTrue(idle(() -> Launch.texts(activity.tvVodInfoView).contains("播放源  小熊视频"), 10000));
        item(activity, "播放源  小熊视频", 1).performClick();
        assertEquals(VodPlayerActivity.class.getName(), started(activity).getComponent().getClassName());
        Kv playData = MainDataPresenter.getInstance().getPlayData();
        assertEquals(1, playData.getToInt("current", -1));
        assertEquals("下", playData.getAsKv("presenter").getAsKvList("list").get(0).getAsKvList("playList").get(1).getStr("title"));
    }

    @Test
    public void aLoneCopyrightSourceRefusesPlayAndCrossSearch()
    {
        VodDetailActivity activity = open(douban("1003", "movie"), "雾港");
        activity.findViewById(R.id.btnPlay).performClick();
        assertTrue(idle(() -> Launch.texts(activity.tvVodInfoView).contains("播放源  版权方"), 10000));
        item(activity, "播放源  版权方", 0).performClick();
        assertTrue(idle(() -> "版权保护不提供播放资源".equals(ShadowToast.getTextOfLatestToast()), 3000));
        ShadowToast.reset();
        activity.findViewById(R.id.btnCrossSearch).performClick();
        assertTrue(idle(() -> "版权保护不提供播放资源".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertNull(started(activity));
    }

    @Test
    public void sourcesOfTypeOneOpenSyncAndLoadAgainWhenSigned()
    {
        // Play on this stand title opens SynchronizationActivity with type 1. A
        // WeiXinSignedLocalEvent on the bus then shows a new dialog, and no further screen is
        // started.
        VodDetailActivity activity = open(Kv.by("dataFormat", "stand").set("data", Kv.by("section", "detail").set("title", "三体")), "三体");
        idle(() -> false, 1000);
        activity.findViewById(R.id.btnPlay).performClick();
        Intent sync = started(activity);
        assertEquals(SynchronizationActivity.class.getName(), sync.getComponent().getClassName());
        assertEquals(1, Kv.fromJson(sync.getStringExtra("data")).getToInt("type", 0));
        Dialog before = ShadowDialog.getLatestDialog();
        RxBus2.getInstance().post(new WeiXinSignedLocalEvent());
        assertTrue(idle(() -> ShadowDialog.getLatestDialog() != before, 3000));
        idle(() -> false, 1000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void standDetailGetsRecommendationsFromDouban()
    {
        // A stand detail shows the actors from its own data and gets its recommendations from the
        // douban side. A haiguai title with no match shows a toast starting the search for
        // material again.
        VodDetailActivity activity = open(Kv.by("dataFormat", "stand").set("data", Kv.by("section", "detail").set("title", "长河往事").set("actors", "叶兰")), "推荐影片");
        assertTrue(Launch.texts(activity.tvVodInfoView).contains("主演: 叶兰"));
        assertTrue(Launch.texts(activity.tvVodInfoView).contains("星际归途"));
        open(Kv.by("dataFormat", "haiguai").set("data", Kv.by("section", "detail").set("title", "没有这部片")), "没有这部片");
        assertTrue(idle(() -> "未搜索到相关影片资料...".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void stillsTrailersCrossSearchAndRecommendations()
    {
        VodDetailActivity activity = open(douban("1001", "movie"), "推荐影片");
        // The third card of the stills row opens PhotoActivity with five images, starting at index
        // 1.
        item(activity, "预告片/剧照", 2).performClick();
        Intent photos = started(activity);
        assertEquals(PhotoActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(5, photos.getStringArrayListExtra("imageList").size());
        assertEquals(1, photos.getIntExtra("current", -1));

        // The first card plays a trailer in CastPlayerActivity, and the floVideo area starts the
        // same url.
        item(activity, "预告片/剧照", 0).performClick();
        Intent trailer = started(activity);
        assertEquals(CastPlayerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("正式预告", trailer.getStringExtra("title"));
        assertTrue(trailer.getStringExtra("url").endsWith("/video/1001_0.mp4"));
        activity.findViewById(R.id.floVideo).performClick();
        assertEquals(trailer.getStringExtra("url"), started(activity).getStringExtra("url"));
        ActivityController<CastPlayerActivity> player = openScreen(CastPlayerActivity.class, trailer);
        // an .mp4 link is fetched through the download engine, then its local copy plays
        ShadowVideoView video = shadowOf((VideoView) player.get().findViewById(R.id.videoView));
        assertTrue(idle(() -> video.getVideoURIString() != null, 8000));
        // The prepared callback is fired by hand with no player; it hides the loading info, and
        // pause then stops the screen.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.get().lloLoadInfo.getVisibility());
        player.pause();

        activity.findViewById(R.id.btnCrossSearch).performClick();
        Intent cross = started(activity);
        assertEquals(VodCrossSearchActivity.class.getName(), cross.getComponent().getClassName());
        assertEquals("星际归途", Kv.fromJson(cross.getStringExtra("vod")).getStr("title"));

        // A recommended film loads its detail into the same screen, where its intro shows up.
        item(activity, "推荐影片", 1).performClick();
        assertTrue(idle(() -> Launch.texts(activity.tvVodInfoView).contains("走访山海之间的小镇。"), 10000));
    }

    @Test
    public void photoScreenMovesBetweenStills()
    {
        ArrayList<String> images = new ArrayList<>();
        images.add("http://127.0.0.1:18602/img/a.png");
        images.add("http://127.0.0.1:18602/img/b.png");
        images.add("http://127.0.0.1:18602/img/c.png");
        PhotoActivity activity = openScreen(PhotoActivity.class, new Intent().putStringArrayListExtra("imageList", images).putExtra("current", 1)).get();
        TextView index = activity.findViewById(R.id.txtIndex);
        // Index 1 of three images shows as "2 / 3", since the label counts from 1.
        assertTrue(idle(() -> index != null && "2 / 3".contentEquals(((TextView) activity.findViewById(R.id.txtIndex)).getText()), 5000));
        int[] keys = {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT};
        // Right from the last image stays on it, and left goes back one.
        String[] shown = {"3 / 3", "3 / 3", "2 / 3"};
        for(int i = 0; i < keys.length; i++)
        {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[i]));
            assertEquals(shown[i], ((TextView) activity.findViewById(R.id.txtIndex)).getText().toString());
        }
    }
}
