// Stand-in for MyOkHttp's PostBuilder (com.tsy:myokhttp is not on Maven Central): a JSON body when
// jsonParams is given, else the params as a form.
package com.tsy.sdk.myokhttp.builder;

import com.tsy.sdk.myokhttp.MyOkHttp;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostBuilder extends OkHttpRequestBuilder<PostBuilder> {
    private String json;

    public PostBuilder(MyOkHttp myOkHttp) {
        super(myOkHttp);
    }

    public PostBuilder jsonParams(String json) {
        this.json = json;
        return this;
    }

    @Override
    protected Request.Builder build(HttpUrl url) {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<?, ?> e : params.entrySet()) {
                    form.add(String.valueOf(e.getKey()), text(e.getValue()));
                }
            }
            body = form.build();
        }
        return new Request.Builder().url(url).post(body);
    }
}
