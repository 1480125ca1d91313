/*
 * View holder for a layout block that shows an image and an optional title, and moves the shared
 * focus border onto the block when it gains focus.
 */
package com.garreza.peach.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garreza.peach.R;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.entity.CommonLayoutModel;
import com.garreza.peach.utils.CommonUtils;

/**
 * A block of a layout page: its image and title; the border follows its focus.
 */
public class CommonBaseHolder extends RecyclerView.ViewHolder
{
    private final SimpleDraweeView imgBlock;
    private final TextView txtTitle;

    public CommonBaseHolder(View view, final FocusBorder border)
    {
        super(view);
        imgBlock = view.findViewById(R.id.imgBlock);
        txtTitle = view.findViewById(R.id.txtTitle);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Only gaining focus moves the border; losing focus leaves it where it is.
                if(hasFocus)
                {
                    CommonUtils.onMoveFocusBorder(border, v, 1.0f, 0f);
                }
            }
        });
    }

    public void bind(CommonLayoutModel model)
    {
        imgBlock.setImageURI(model.getImage());
        txtTitle.setText(model.getTitle());
        // A null title hides the text view so it takes no space; an empty string still leaves it
        // visible.
        txtTitle.setVisibility(model.getTitle() == null ? View.GONE : View.VISIBLE);
    }
}
