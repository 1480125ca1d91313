/*
 * Opens the channel page of VideoListCommonActivity and checks the size of its layout blocks, the
 * action each block runs when clicked, and that the focused block keeps focus after the list lays
 * out again.
 */
package com.garreza.peach.view;

import android.content.Intent;
import android.view.View;

import com.garreza.peach.AppTestBase;
import com.garreza.peach.R;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoListCommonActivityTest extends AppTestBase
{
    @Test
    public void layoutPageSizesBlocksAndRunsTheirActions()
    {
        VideoListCommonActivity activity = start(VideoListCommonActivity.class, new Intent().putExtra("page_name", "channel"));
        TvRecyclerView list = activity.findViewById(R.id.trvContentView);
        // The channel page lays out six blocks.
        assertEquals(6, list.getAdapter().getItemCount());
        View movie = list.findViewHolderForAdapterPosition(0).itemView, filter = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(movie.getWidth(), filter.getWidth());
        // The filter block is as wide as the movie block and about half as tall, within 12 pixels.
        assertEquals(movie.getHeight() / 2, filter.getHeight(), 12);

        // The filter block opens VodFilterActivity with key 电影, while the movie block opens a list
        // with media_type movie.
        filter.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garreza.peach.view.VodFilterActivity", next.getComponent().getClassName());
        assertEquals("电影", next.getStringExtra("key"));
        movie.performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals("movie", next.getStringExtra("media_type"));
        // Block 4 opens UpdateActivity, and block 5 only shows a toast.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(UpdateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals("片源来自各影视网站", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedBlockKeepsTheFocusWhenTheListIsLaidOutAgain()
    {
        VideoListCommonActivity activity = start(VideoListCommonActivity.class, new Intent().putExtra("page_name", "channel"));
        TvRecyclerView list = activity.findViewById(R.id.trvContentView);
        // The first block holds focus as soon as the screen opens.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.hasFocus());
        View filter = list.findViewHolderForAdapterPosition(2).itemView;
        filter.requestFocus();
        list.requestLayout();
        // Runs the looper for 300 ms so that the requested layout pass happens before focus is
        // checked.
        idle(() -> false, 300);
        assertTrue(filter.hasFocus());
    }
}
