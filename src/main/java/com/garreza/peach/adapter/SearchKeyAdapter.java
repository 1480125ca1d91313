/*
 * Holder for one key of the search key pad; it shows the key's text in txtKey.
 */
package com.garreza.peach.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garreza.peach.R;

/** A key of the search key pad. */
public class SearchKeyAdapter extends RecyclerView.ViewHolder
{
    private final TextView txtKey;

    public SearchKeyAdapter(View view)
    {
        super(view);
        txtKey = view.findViewById(R.id.txtKey);
    }

    public void bind(String key)
    {
        txtKey.setText(key);
    }
}
