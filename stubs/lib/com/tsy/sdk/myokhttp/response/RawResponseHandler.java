// Stand-in for MyOkHttp's RawResponseHandler (com.tsy:myokhttp is not on Maven Central): the body as text.
package com.tsy.sdk.myokhttp.response;

import com.tsy.sdk.myokhttp.MyOkHttp;

import java.io.IOException;

import okhttp3.Response;

public abstract class RawResponseHandler implements IResponseHandler {
    @Override
    public final void onSuccess(Response response) {
        final int code = response.code();
        try {
            final String body = response.body().string();
            MyOkHttp.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, body);
                }
            });
        } catch (final IOException e) {
            MyOkHttp.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(code, e.toString());
                }
            });
        }
    }

    public abstract void onSuccess(int statusCode, String response);
}
