package com.garreza.peach.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.garreza.peach.R;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.utils.CommonUtils;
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
        gloWords.removeAllViews();
        gloWords.setColumnCount(span);
        for(final String item : items)
        {
            addWord(gloWords, item, item.equals(selected), border).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.onFilterChanged(label, item);
                }
            });
        }
    }

    /** A focusable word in the grid (yellow when selected); the border follows its focus. */
    static TextView addWord(GridLayout grid, String text, boolean selected, final FocusBorder border)
    {
        TextView word = new TextView(grid.getContext());
        word.setText(text);
        word.setGravity(Gravity.CENTER);
        word.setTextColor(selected ? Color.YELLOW : Color.WHITE);
        word.setFocusable(true);
        word.setPadding(16, 4, 16, 4);
        word.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    CommonUtils.onMoveFocusBorder(border, v, 1.0f, 0f);
                }
            }
        });
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        grid.addView(word, params);
        return word;
    }
}
