// Stand-in for Fresco's SimpleDraweeView: Fresco resolves on Maven Central but cannot start here (it loads
// native libraries through SoLoader). An ImageView that shows the image at a URI: http(s) images are fetched
// on OkHttp's thread and set on the main thread; other URIs (file, content, android.resource) directly.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SimpleDraweeView extends ImageView {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final OkHttpClient HTTP = new OkHttpClient();

    private Uri uri;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null ? null : Uri.parse(uriString));
    }

    @Override
    public void setImageURI(final Uri uri) {
        if (uri != null && uri.equals(this.uri)) {
            return;
        }
        this.uri = uri;
        String scheme = uri == null ? null : uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            super.setImageURI(uri);
            return;
        }
        setImageDrawable(null);
        HTTP.newCall(new Request.Builder().url(uri.toString()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(uri, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    show(uri, response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Shows the bitmap if the view still wants this URI; a failed load may be asked for again. */
    private void show(final Uri from, final Bitmap bitmap) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!from.equals(uri)) {
                    return;
                }
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                } else {
                    uri = null;
                }
            }
        });
    }
}
