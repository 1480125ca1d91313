/*
 * Holder for one filter section of a site's filter page, built from a Kv holding key, label and a
 * list of words, each with title and value. bind rebuilds an 8-column grid with addWord and shows
 * the word whose value equals the current selection in yellow. A click recolors the grid on the
 * spot and posts a FilterWordsEvent on RxBus2, so the choice reaches its listeners without a
 * reference to them. addWord is shared with FilterVodHeaderAdapter.
 */
package com.garreza.peach.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.garreza.peach.R;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.rxjava.FilterWordsEvent;
import com.garreza.peach.rxjava.RxBus2;
import com.garreza.peach.utils.CommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * A filter section of a site's filter page (key, label, list of title/value words), the chosen word
 * marked; a picked word is marked and posts FilterWordsEvent(key, value).
 */
public class FilterWordsHeaderAdapter extends RecyclerView.ViewHolder
{
    /**
     * Column count of the grid; for example, 10 words fill rows of 8 and 2.
     */
    private static final int SPAN = 8;
    private final FocusBorder border;
    private final TextView txtLabel;
    private final GridLayout gloWords;

    public FilterWordsHeaderAdapter(View view, FocusBorder border)
    {
        super(view);
        this.border = border;
        txtLabel = view.findViewById(R.id.txtLabel);
        gloWords = view.findViewById(R.id.gloWords);
    }

    public void bind(final Kv section, int position, String selection)
    {
        txtLabel.setText(section.getStr("label"));
        gloWords.removeAllViews();
        gloWords.setColumnCount(SPAN);
        for(final Kv word : section.getAsKvList("list"))
        {
            // StringUtils.equals is null-safe, so a word with no value is marked when the
            // selection is null.
            addWord(gloWords, word.getStr("title"), StringUtils.equals(word.getStr("value"), selection), border).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Every word is recolored and only the clicked one turns yellow, so one word
                    // stays marked without a rebind. The cast holds because only addWord adds
                    // children to this grid.
                    for(int i = 0; i < gloWords.getChildCount(); i++)
                    {
                        ((TextView) gloWords.getChildAt(i)).setTextColor(gloWords.getChildAt(i) == v ? Color.YELLOW : Color.WHITE);
                    }
                    // A missing value is sent as "" rather than null.
                    RxBus2.getInstance().post(new FilterWordsEvent(section.getStr("key"), StringUtils.defaultString(word.getStr("value"))));
                }
            });
        }
    }

    /** A focusable word in the grid (yellow when selected); the border follows its focus. */
    static TextView addWord(GridLayout grid, String text, boolean selected, final FocusBorder border)
    {
        // The word is built in code rather than inflated, and takes the grid's context.
        TextView word = new TextView(grid.getContext());
        word.setText(text);
        word.setGravity(Gravity.CENTER);
        word.setTextColor(selected ? Color.YELLOW : Color.WHITE);
        word.setFocusable(true);
        // Padding values are raw pixels.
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
        // The row is left undefined for automatic placement, and the column spec has weight 1.
        // Together with width 0, this makes the columns share the grid width equally; with 8
        // columns, each takes one eighth.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        grid.addView(word, params);
        // Returned so the caller can attach its own click listener.
        return word;
    }
}
