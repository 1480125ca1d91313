package com.garreza.peach;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixed texts of the app.
 */
public class Constants
{
    /**
     * Status code of a synchronization with the phone -> its text; "3" ends it.
     */
    public static final Map<String, String> SYNCHRONIZATION_STATUS = new HashMap<String, String>()
    {{
        put("0", "等待手机确认");
        put("1", "手机已确认,准备同步");
        put("2", "正在同步数据");
        put("3", "同步完成");
        put("-1", "同步失败");
    }};
}
