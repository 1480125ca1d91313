/*
 * Fetches the list of play-source apps from the backend with the common parameters and keeps the
 * raw reply text in a static field. getAppList therefore returns null until a load succeeds, and
 * after that the latest reply.
 */
package com.garreza.peach.parse;

import com.garreza.peach.MainApp;
import com.garreza.peach.ServiceList;
import com.garreza.peach.parse.callback.IAppCallback;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;

/**
 * The play-source apps the backend knows; the list is kept as the backend's JSON text.
 */
public class VideoApp
{
    private static String appList;

    public static String getAppList()
    {
        return appList;
    }

    public static void loadAppList(final IAppCallback callback)
    {
        MainApp.getInstance().myOkHttp.get().url(ServiceList.APP_LIST_URL).params(MainApp.getCommonParams()).enqueue(new RawResponseHandler()
        {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(int statusCode, String content)
            {
                // Stored before the callback runs, so the callback can already read it through
                // getAppList; a failed load keeps the previous text.
                appList = content;
                callback.onSuccess(content);
            }

            @Override
            public void onFailure(int statusCode, String error)
            {
                callback.onError(error);
            }
        });
    }
}
