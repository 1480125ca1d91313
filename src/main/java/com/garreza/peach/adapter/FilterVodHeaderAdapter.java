/*
 * Holder for one labeled filter section of VodFilterActivity. bind rebuilds the grid of words
 * through FilterWordsHeaderAdapter.addWord and marks the word equal to selected. Each word's click
 * hands the section label and that word to the activity's onFilterChanged.
 */
package com.garreza.peach.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.garreza.peach.R;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.view.VodFilterActivity;

import java.util.List;

/**
 * A filter section of VodFilterActivity: its label and its words in span columns, the selected one marked;
 * a picked word goes to the activity's onFilterChanged.
 */
public class FilterVodHeaderAdapter extends RecyclerView.ViewHolder
{
    private final VodFilterActivity activity;
    private final FocusBorder border;
    private final TextView txtLabel;
    private final GridLayout gloWords;

    public FilterVodHeaderAdapter(View view, VodFilterActivity activity, FocusBorder border)
    {
        super(view);
        this.activity = activity;
        this.border = border;
        txtLabel = view.findViewById(R.id.txtLabel);
        gloWords = view.findViewById(R.id.gloWords);
    }

    public void bind(final String label, List<String> items, int span, String selected)
    {
        txtLabel.setText(label);
        // Holders are reused, so the previous section's words must be removed first or they would
        // stay in the grid.
        gloWords.removeAllViews();
        // For example, span 4 with 10 words gives rows of 4, 4 and 2.
        gloWords.setColumnCount(span);
        for(final String item : items)
        {
            // A null selected marks no word; each item must be non-null for equals.
            FilterWordsHeaderAdapter.addWord(gloWords, item, item.equals(selected), border).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // label and item are captured for each word, so every listener reports its own
                    // pair.
                    activity.onFilterChanged(label, item);
                }
            });
        }
    }
}
