/*
 * Builds a query from the app's common params, the requested type and whichever of five detail
 * fields are present, then asks the play-sources endpoint. It reports the parsed result or an
 * error text through the callback.
 */
package com.garreza.peach.presenter;

import com.garreza.peach.MainApp;
import com.garreza.peach.ServiceList;
import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.PlaySourcesResult;
import com.garreza.peach.entity.ResponseData;
import com.garreza.peach.parse.callback.IAppCallback;
import com.tsy.sdk.myokhttp.response.GsonResponseHandler;

import java.util.Map;

/**
 * Asks the backend for the play sources of a title: type 0 from its detail, 3 with its idsList,
 * 4 with its detailIdsList.
 */
public class VideoDetailsPresenter
{
    private final Kv detail;

    public VideoDetailsPresenter(Kv detail)
    {
        this.detail = detail;
    }

    public void loadPlaySources(int type, final IAppCallback<PlaySourcesResult> callback)
    {
        Map<String, String> params = MainApp.getCommonParams();
        params.put("type", String.valueOf(type));
        for(String key : new String[] {"title", "vodId", "dataFormat", "idsList", "detailIdsList"})
        {
            // Absent fields are left out of the query rather than sent empty.
            if(detail.getStr(key) != null)
            {
                params.put(key, detail.getStr(key));
            }
        }
        MainApp.getInstance().myOkHttp.get().url(ServiceList.PLAY_SOURCES_URL).params(params).enqueue(new GsonResponseHandler<ResponseData<PlaySourcesResult>>()
        {
            @Override
            public void onSuccess(int statusCode, ResponseData<PlaySourcesResult> response)
            {
                // Success needs code 0, a response body and an inner data value. Anything else
                // reports the server message, or a default text when there is none.
                if(response.getCode() == 0 && response.getData() != null && response.getData().getData() != null)
                {
                    callback.onSuccess(response.getData());
                }
                else
                {
                    callback.onError(response.getMessage() == null ? "获取播放源失败" : response.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg)
            {
                // Transport failures are reported with a fixed prefix followed by the client's
                // error text.
                callback.onError("获取播放源失败:" + errorMsg);
            }
        });
    }
}
