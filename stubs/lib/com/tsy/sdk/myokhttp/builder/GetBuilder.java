// Stand-in for MyOkHttp's GetBuilder (com.tsy:myokhttp is not on Maven Central): params go into the query.
package com.tsy.sdk.myokhttp.builder;

import com.tsy.sdk.myokhttp.MyOkHttp;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    public GetBuilder(MyOkHttp myOkHttp) {
        super(myOkHttp);
    }

    @Override
    protected Request.Builder build(HttpUrl url) {
        HttpUrl.Builder u = url.newBuilder();
        if (params != null) {
            for (Map.Entry<?, ?> e : params.entrySet()) {
                u.addQueryParameter(String.valueOf(e.getKey()), text(e.getValue()));
            }
        }
        return new Request.Builder().url(u.build()).get();
    }
}
