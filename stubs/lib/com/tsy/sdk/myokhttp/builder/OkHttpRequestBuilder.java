// Stand-in for MyOkHttp's request builder base (com.tsy:myokhttp is not on Maven Central): url,
// headers, params; enqueue sends the request and hands the reply to the handler (failures on the main thread).
package com.tsy.sdk.myokhttp.builder;

import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.IResponseHandler;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    private final MyOkHttp myOkHttp;
    private String url;
    private Map<String, String> headers;
    protected Map<String, String> params;

    OkHttpRequestBuilder(MyOkHttp myOkHttp) {
        this.myOkHttp = myOkHttp;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return self();
    }

    public T params(Map<String, String> params) {
        this.params = params;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    protected abstract Request.Builder build(HttpUrl url);

    static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public void enqueue(final IResponseHandler handler) {
        HttpUrl u = url == null ? null : HttpUrl.parse(url);
        if (u == null) {
            failure(handler, 0, "bad url: " + url);
            return;
        }
        Request.Builder b = build(u);
        if (headers != null) {
            for (Map.Entry<?, ?> e : headers.entrySet()) {
                b.header(String.valueOf(e.getKey()), text(e.getValue()));
            }
        }
        myOkHttp.getOkHttpClient().newCall(b.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(handler, 0, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        handler.onSuccess(response);
                    } else {
                        failure(handler, response.code(), "fail status=" + response.code());
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void failure(final IResponseHandler handler, final int code, final String message) {
        MyOkHttp.mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailure(code, message);
            }
        });
    }
}
