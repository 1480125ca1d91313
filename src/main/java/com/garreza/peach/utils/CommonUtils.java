/*
 * Small helpers used across the app: moving the focus border, converting dp to pixels, finding an
 * installed APK's file, and sending a GET with WeChat mini-program headers whose JSON answer goes
 * to an IAppCallback.
 */
package com.garreza.peach.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garreza.peach.MainApp;
import com.garreza.peach.border.FocusBorder;
import com.garreza.peach.parse.callback.IAppCallback;

import com.tsy.sdk.myokhttp.response.RawResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

    /**
     * Sent as User-Agent, together with the servicewechat.com Referer, on every fakeWeiXinRequest.
     */
    private static final String WEIXIN_UA = "Mozilla/5.0 (Linux; Android 10; TV Build/QP1A.190711.020; wv) AppleWebKit/537.36 (KHTML, like Gecko) "
            + "Version/4.0 Chrome/86.0.4240.99 Mobile Safari/537.36 MicroMessenger/8.0.2.1860(0x28000234) Process/appbrand0 WeChat/arm64 NetType/WIFI Language/zh_CN ABI/arm64 MiniProgramEnv/android";

    public static void onMoveFocusBorder(FocusBorder border, View view, float scale, float radius) {
        // A null border or view makes the call do nothing.
        if (border != null && view != null) {
            border.onMoveFocusBorder(view, scale, radius);
        }
    }

    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
        // 0.5 = 5 px, not 4.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getAPKInstalledPath(String pkg) {
        try {
            return MainApp.getContext().getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            // null means the package is not installed.
            return null;
        }
    }

    public static void fakeWeiXinRequest(String url, final IAppCallback<JSONObject> cb) {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", WEIXIN_UA);
        headers.put("Referer", "https://servicewechat.com/");
        headers.put("content-type", "application/json");
        headers.put("charset", "utf-8");
        MainApp.getInstance().myOkHttp.get().url(url).headers(headers).enqueue(new RawResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                JSONObject json;
                try {
                    // parseObject throws on text that is not a JSON object; that case and a null
                    // result both go to onError, so onSuccess only ever gets a non-null object.
                    json = JSON.parseObject(response);
                } catch (Exception e) {
                    cb.onError("数据解析失败:" + e.getMessage());
                    return;
                }
                if (json == null) {
                    cb.onError("返回数据为空");
                } else {
                    cb.onSuccess(json);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // A failed request is reported with the library's error message appended.
                cb.onError("网络请求失败:" + errorMsg);
            }
        });
    }
}
