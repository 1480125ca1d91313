package com.garreza.peach.search;

import com.garreza.peach.parse.callback.IAppCallback;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;

import org.apache.commons.lang3.StringUtils;

/**
 * Forwards a body only when it is non-empty and starts with "{"; otherwise it reports a search
 * failure. callback must be assigned before a response arrives.
 */
class XiaoXiaoSearchImpl$2 extends RawResponseHandler {
    IAppCallback callback;
    @Override
    public void onFailure(int statusCode, String error) {
        callback.onError(error);
    }

    @Override
    public void onSuccess(int statusCode, String content) {
        if (StringUtils.isNotEmpty(content) && content.startsWith("{")) {
            callback.onSuccess(content);
        } else {
            callback.onError("搜索失败...");
        }
    }
}
