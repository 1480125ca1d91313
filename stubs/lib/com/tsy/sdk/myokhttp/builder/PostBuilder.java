// Stand-in for MyOkHttp's PostBuilder (com.tsy:myokhttp is not on Maven Central): the jsonParams as a JSON body.
package com.tsy.sdk.myokhttp.builder;

import com.tsy.sdk.myokhttp.MyOkHttp;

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
        return new Request.Builder().url(url).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
    }
}
