/*
 * Opens VideoListActivity for movies and checks its type list, the paging of the content grid up
 * to 45 items, and the insert ranges when the first type is picked again. It also checks a type
 * that narrows the grid to two titles and the detail arguments of a clicked card.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.R;
import com.garreza.peach.entity.Kv;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoListActivityTest extends AppTestBase
{
    @Test
    public void classifyListShowsItsContentPageByPage()
    {
        VideoListActivity activity = start(VideoListActivity.class, new Intent().putExtra("media_type", "movie").putExtra("title", "电影"));
        TvRecyclerView types = activity.findViewById(R.id.vRTypeView), content = activity.findViewById(R.id.vRContentView);
        // The first page holds at least 20 cards; the type list has 15 entries.
        assertTrue(idle(() -> count(content) >= 20, 5000));
        assertEquals(15, count(types));
        assertEquals(45, loadToTheEnd(content));

        // 热门 anew: each further page is inserted after the items shown
        List<String> inserted = new ArrayList<>();
        content.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onItemRangeInserted(int start, int added)
            {
                // Records each insert as start+count, so "20+20" means 20 cards added after the
                // first 20.
                inserted.add(start + "+" + added);
            }
        });
        types.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(idle(() -> count(content) >= 20, 5000));
        assertEquals(45, loadToTheEnd(content));
        // Pages of 20, 20 and 5 make up the 45 cards, each added after those already shown.
        assertEquals("[20+20, 40+5]", inserted.toString());

        // 韩国: the korean titles only
        types.scrollToPosition(7);
        // Scrolls first so that a holder exists for position 7, because only laid out rows have
        // one.
        idle(() -> types.findViewHolderForAdapterPosition(7) != null, 2000);
        types.findViewHolderForAdapterPosition(7).itemView.performClick();
        assertTrue(idle(() -> count(content) == 2, 5000));
        // Lets the two new cards lay out before the first one is clicked.
        idle(() -> false, 300);
        content.findViewHolderForAdapterPosition(0).itemView.performClick();
        Kv arguments = detailArguments(shadowOf(activity).getNextStartedActivity());
        assertEquals("douban", arguments.getStr("dataFormat"));
        assertEquals("movie", arguments.getStr("type"));
        // A card opens its detail with the douban format, the movie type and its id.
        assertTrue(arguments.getStr("id").startsWith("13"));
    }

    private static int loadToTheEnd(TvRecyclerView content)
    {
        // At most five scroll and wait rounds of 1000 ms each, stopping early at 45, so the count
        // returned is lower if pages stop coming.
        for(int i = 0; i < 5 && count(content) < 45; i++)
        {
            content.scrollToPosition(count(content) - 1);
            idle(() -> false, 1000);
        }
        return count(content);
    }
}
