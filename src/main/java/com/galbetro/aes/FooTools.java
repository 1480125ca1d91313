/*
 * Static wrapper around a native library: decryptPlayUrl passes a play-URL string and MainApp.g()
 * to native method05, returning null on failure.
 */
package com.galbetro.aes;

import com.garreza.peach.MainApp;

public class FooTools {

    static {
        // Runs once at class initialization, before any native method here can be called.
        System.loadLibrary("fooLib");
    }

    public native static String method01(String text);
    //解析播放链接
    public native static JMMoviePlayDataInfo method05(String urlCode,Object object);

    public static JMMoviePlayDataInfo decryptPlayUrl(String play_url_list)  {
        JMMoviePlayDataInfo info = null;
        try {
            play_url_list = new String(play_url_list.getBytes("UTF-8"), "UTF-8");
            info = method05(play_url_list,MainApp.g());
        } catch (Exception e) {
            // Any exception, including a null argument, leaves info null, which callers receive.
            e.printStackTrace();
        }
        return info;
    }
}
