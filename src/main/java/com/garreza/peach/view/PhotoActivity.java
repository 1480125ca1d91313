/*
 * Keeps the image list and the current index read from the intent. onKeyDown moves the index by
 * one, and show checks the new index before it updates the picture and the counter.
 */
package com.garreza.peach.view;

import android.view.KeyEvent;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garreza.peach.R;

import java.util.List;

/**
 * Stills of a title, one at a time (extras imageList, current); left and right move between them.
 */
public class PhotoActivity extends BaseActivity
{
    private List<String> images;
    private int current;
    private SimpleDraweeView imgPhoto;
    private TextView txtIndex;

    @Override
    void onDataLoaded()
    {
        setContentView(R.layout.activity_photo);
        imgPhoto = findViewById(R.id.imgPhoto);
        txtIndex = findViewById(R.id.txtIndex);
        // Without the extra, images is null, so show does nothing and arrow keys go on to the
        // superclass.
        images = getIntent().getStringArrayListExtra("imageList");
        show(getIntent().getIntExtra("current", 0));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(images != null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT))
        {
            // At either end, show rejects the step and nothing changes, but the key is still
            // consumed: with 3 images, right from index 2 asks for 3 and the view stays at 3 / 3.
            show(current + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void show(int index)
    {
        if(images == null || index < 0 || index >= images.size())
        {
            return;
        }
        current = index;
        imgPhoto.setImageURI(images.get(index));
        txtIndex.setText((index + 1) + " / " + images.size());
    }
}
