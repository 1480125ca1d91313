// Stand-in for jenly1314's AppUpdater (the Maven Central versions need androidx, which is not served), with
// the names the app calls: new Builder().setUrl(url).build(context) builds, setUpdateCallback(callback) sets
// the callback, start() downloads the APK with OkHttp into the app's download folder, then asks the system
// to install it.
package com.king.app.updater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.king.app.updater.callback.UpdateCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpdater {
    private static final Set<String> RUNNING = Collections.synchronizedSet(new HashSet<String>());
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String url;
    private UpdateCallback callback;

    private AppUpdater(Context context, String url) {
        this.context = context.getApplicationContext();
        this.url = url;
    }

    public AppUpdater setUpdateCallback(UpdateCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * This stub downloads on OkHttp's own threads and reports to the callback on the main thread.
     * It has no download service or notification, which the library itself uses. Nothing in this
     * stub ever calls onCancel, which the library calls for a stopped download.
     */
    public void start() {
        final boolean busy = !RUNNING.add(url);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onDownloading(busy);
            }
        });
        if (busy) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(url);
            }
        });
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String name = Uri.parse(url).getLastPathSegment();
        final File file = new File(dir != null ? dir : context.getFilesDir(), name != null && name.endsWith(".apk") ? name : "update.apk");
        try {
            new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failed(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        download(response, file);
                    } catch (IOException e) {
                        failed(e);
                    } finally {
                        response.close();
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            failed(e);
        }
    }

    private void download(Response response, final File file) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        final long total = response.body().contentLength();
        long done = 0;
        long percent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0 && done * 100 / total != percent) {
                    percent = done * 100 / total;
                    final long progress = done;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(progress, total, true);
                        }
                    });
                }
            }
        }
        RUNNING.remove(url);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish(file);
                }
                install(file);
            }
        });
    }

    private void install(File file) {
        // a file:// URI needs the VM policy's file-URI check off (no FileProvider without the support libraries)
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (RuntimeException e) {
            failed(e);
        }
    }

    private void failed(final Exception e) {
        RUNNING.remove(url);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }

    private void post(Runnable r) {
        if (callback != null) {
            MAIN.post(r);
        }
    }

    public static class Builder {
        private String url;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public AppUpdater build(Context context) {
            return new AppUpdater(context, url);
        }
    }
}
