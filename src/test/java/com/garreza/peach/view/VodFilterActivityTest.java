/*
 * Checks VodFilterActivity, which turns filter picks into Douban tag search parameters and pages
 * through the results. It also covers the cross filter panel and its bus event, key navigation to
 * a sort word, and recovery after a failed first load. params calls the private buildRequestParams
 * through reflection, so the tests read the query the screen would send for its current picks.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.presenter.DoubanPresenter;
import com.garreza.peach.rxjava.CrossFilterEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Map;

import standin.Launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VodFilterActivityTest extends AppTestBase
{
    @SuppressWarnings("unchecked")
    static Map<String, String> params(VodFilterActivity activity) throws Exception
    {
        Method build = VodFilterActivity.class.getDeclaredMethod("buildRequestParams");
        build.setAccessible(true);
        return (Map<String, String>) build.invoke(activity);
    }

    @Test
    public void filtersSearchDoubanTagsPageByPage() throws Exception
    {
        // a key without filter parameters says so (and leaves before the bus events below)
        ActivityController<VodFilterActivity> screen = Robolectric.buildActivity(VodFilterActivity.class, new Intent().putExtra("key", "综艺")).setup();
        idle(() -> false, 100);
        assertEquals("没有找到更多数据", ShadowToast.getTextOfLatestToast());
        screen.destroy();

        VodFilterActivity activity = openScreen(VodFilterActivity.class, new Intent().putExtra("key", "电影")).get();
        TvRecyclerView sections = activity.findViewById(R.id.trvFilterSectionView), content = activity.findViewById(R.id.trvContentView);
        assertTrue(idle(() -> count(content) >= 20, 5000));
        // The array is read again later, where its first value must match the item count after
        // each reload.
        int[] announced = announced(content);
        assertEquals(5, count(sections));
        Map<String, String> params = params(activity);
        // By default the sort is U, tags hold the key alone, and no year, genre or country
        // parameter is sent.
        assertEquals("U", params.get("sort"));
        assertEquals("电影", params.get("tags"));
        assertFalse(params.containsKey("year_range") || params.containsKey("genres") || params.containsKey("countries"));
        // At most five scroll and wait rounds of 1000 ms each, stopping once 45 cards are loaded.
        for(int i = 0; i < 5 && count(content) < 45; i++)
        {
            content.scrollToPosition(count(content) - 1);
            idle(() -> false, 1000);
        }
        assertEquals(45, count(content));
        assertEquals(45, announced[0]);
        // The last request starts at 40, following pages from 0 and 20, and the end toast says
        // everything is loaded.
        assertEquals("40", params(activity).get("start"));
        assertEquals("数据全部加载完成", ShadowToast.getTextOfLatestToast());

        String[][] picks = {{"排序", "评分"}, {"上映时间", "90年代"}, {"特色标签", "经典"}, {"影片类型", "剧情"}, {"国家/地区", "中国大陆"}};
        for(String[] pick : picks)
        {
            // Every filter change resets start to 0 before its reload.
            activity.onFilterChanged(pick[0], pick[1]);
            assertEquals("0", params(activity).get("start"));
            idle(() -> false, 500);
        }
        params = params(activity);
        // 评分 maps to sort S, 90年代 to 1990,1999, a feature tag is appended to the key in tags, and
        // genre and country pass through as picked.
        assertEquals("S", params.get("sort"));
        assertEquals("1990,1999", params.get("year_range"));
        assertEquals("电影,经典", params.get("tags"));
        assertEquals("剧情", params.get("genres"));
        assertEquals("中国大陆", params.get("countries"));
        assertTrue(idle(() -> count(content) == 2, 5000));
        assertEquals(2, announced[0]);
        activity.onFilterChanged("上映时间", "更早");
        // 更早 maps to the range 1,1959, and 标记 maps to sort T.
        assertEquals("1,1959", params(activity).get("year_range"));
        activity.onFilterChanged("排序", "标记");
        assertEquals("T", params(activity).get("sort"));

        // 更多 opens the cross filter panel; back closes it and reports the key as handled.
        activity.onFilterChanged("影片类型", "更多");
        View panel = activity.findViewById(R.id.lloCrossFilterInput);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());

        // The event sets tags to 电视剧 and genres to 悬疑, and 时间 maps to sort R.
        RxBus2.getInstance().post(new CrossFilterEvent("电视剧", "全部", "悬疑", "全部", "全部", "时间"));
        idle(() -> false, 300);
        params = params(activity);
        assertEquals("R", params.get("sort"));
        assertEquals("电视剧", params.get("tags"));
        assertEquals("悬疑", params.get("genres"));
        assertTrue(idle(() -> count(content) == 3, 5000));
        idle(() -> false, 300);
        content.findViewHolderForAdapterPosition(0).itemView.performClick();
        Kv arguments = detailArguments(shadowOf(activity).getNextStartedActivity());
        assertEquals("douban", arguments.getStr("dataFormat"));
        assertEquals("tv", arguments.getStr("type"));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void sortWordReachedByKeysReloadsTheListSorted() throws Exception
    {
        // Touch mode is turned off so that the key presses move focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        VodFilterActivity activity = start(VodFilterActivity.class, new Intent().putExtra("key", "电影"));
        TvRecyclerView content = activity.findViewById(R.id.trvContentView);
        assertTrue(idle(() -> count(content) >= 20, 5000));
        // from the grid to the genre words, up to the sort words
        for(int code : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT})
        {
            sendKey(activity, code);
        }
        assertEquals("评分", ((TextView) activity.getWindow().getDecorView().findFocus()).getText().toString());
        // Center picks the focused word, so the sort becomes S and the list reloads with the
        // highest rated film first.
        sendKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("S", params(activity).get("sort"));
        assertTrue(idle(() -> Launch.texts(content.getChildAt(0)).startsWith("我不是药神\n9.6"), 5000));
        // the sort row marks the picked word
        TvRecyclerView sections = activity.findViewById(R.id.trvFilterSectionView);
        GridLayout sortWords = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gloWords);
        // In the sort row only the picked word, at index 2, turns yellow; the first word stays
        // white.
        assertEquals(Color.WHITE, ((TextView) sortWords.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.YELLOW, ((TextView) sortWords.getChildAt(2)).getCurrentTextColor());
    }

    @Test
    public void filterPickedAfterAFailedFirstLoadShowsItsResults()
    {
        String address = DoubanPresenter.TAG_SEARCH_URL;
        // The tag search address is broken so the first load fails. It is restored before the
        // assert, so a failing assert cannot leave it broken for later tests.
        DoubanPresenter.TAG_SEARCH_URL = address.replace("new_search_subjects", "missing");
        VodFilterActivity activity = start(VodFilterActivity.class, new Intent().putExtra("key", "电影"));
        boolean failed = idle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加载失败"), 5000);
        DoubanPresenter.TAG_SEARCH_URL = address;
        assertTrue(failed);
        // Picking a filter after the failed load requests again and fills the grid.
        activity.onFilterChanged("排序", "评分");
        TvRecyclerView content = activity.findViewById(R.id.trvContentView);
        assertTrue(idle(() -> count(content) >= 20, 5000));
    }
}
