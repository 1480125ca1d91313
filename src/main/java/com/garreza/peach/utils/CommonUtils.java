package com.garreza.peach.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garreza.peach.MainApp;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.parse.callback.IAppCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonUtils {

    private static final String WEIXIN_UA = "Mozilla/5.0 (Linux; Android 10; TV Build/QP1A.190711.020; wv) AppleWebKit/537.36 (KHTML, like Gecko) "
            + "Version/4.0 Chrome/86.0.4240.99 Mobile Safari/537.36 MicroMessenger/8.0.2.1860(0x28000234) Process/appbrand0 WeChat/arm64 NetType/WIFI Language/zh_CN ABI/arm64 MiniProgramEnv/android";
    private static OkHttpClient client;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void onMoveFocusBorder(FocusBorder border, View view, float scale, float radius) {
        if (border != null && view != null) {
            border.onMoveFocusBorder(view, scale, radius);
        }
    }

    public static int dip2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getAPKInstalledPath(String pkg) {
        try {
            return MainApp.getContext().getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void fakeWeiXinRequest(String url, final IAppCallback<JSONObject> cb) {
        if (client == null) {
            client = new OkHttpClient();
        }
        Request request = new Request.Builder().url(url)
                .header("User-Agent", WEIXIN_UA)
                .header("Referer", "https://servicewechat.com/")
                .header("content-type", "application/json")
                .header("charset", "utf-8")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(cb, "网络请求失败:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        error(cb, "HTTP " + response.code());
                        return;
                    }
                    final JSONObject json = JSON.parseObject(body);
                    if (json == null) {
                        error(cb, "返回数据为空");
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess(json);
                        }
                    });
                } catch (Exception e) {
                    error(cb, "数据解析失败:" + e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void error(final IAppCallback<?> cb, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onError(msg);
            }
        });
    }
}
