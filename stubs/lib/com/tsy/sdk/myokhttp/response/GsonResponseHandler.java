// Stand-in for MyOkHttp's GsonResponseHandler (com.tsy:myokhttp is not on Maven Central): parses the JSON
// body with Gson into T, the type argument the subclass gives (new GsonResponseHandler<ResponseData<Kv>>() {...}).
// Whole JSON numbers inside untyped values (Object, Map) stay Long instead of becoming Double.
package com.tsy.sdk.myokhttp.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.tsy.sdk.myokhttp.MyOkHttp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class GsonResponseHandler<T> implements IResponseHandler {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final Type type;

    public GsonResponseHandler() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("GsonResponseHandler needs its type argument");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    @Override
    public final void onSuccess(Response response) {
        final int code = response.code();
        try {
            final T data = GSON.fromJson(response.body().string(), type);
            if (data == null) {
                throw new JsonParseException("empty body");
            }
            MyOkHttp.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, data);
                }
            });
        } catch (final Exception e) {
            MyOkHttp.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(code, "fail parse: " + e);
                }
            });
        }
    }

    public abstract void onSuccess(int statusCode, T response);
}
