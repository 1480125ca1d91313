// Stand-in for MyOkHttp's IResponseHandler (com.tsy:myokhttp is not on Maven Central).
package com.tsy.sdk.myokhttp.response;

import okhttp3.Response;

public interface IResponseHandler {
    /** A 2xx reply, on OkHttp's thread; the handler delivers its result on the main thread. */
    void onSuccess(Response response);

    /** On the main thread: statusCode 0 when no reply came. */
    void onFailure(int statusCode, String error_msg);
}
