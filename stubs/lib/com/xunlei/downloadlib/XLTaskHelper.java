// Stand-in for Xunlei's XLTaskHelper (com.xunlei.downloadlib, a native download engine, not on Maven Central):
// fetches plain http(s)/ftp links to a local file on its own thread (a thunder:// link is the base64 of
// "AA" + link + "ZZ"); magnet and ed2k links are refused (addThunderTask answers -1). The local URL of a task
// is its file's path.
package com.xunlei.downloadlib;

import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class XLTaskHelper {
    private static final XLTaskHelper INSTANCE = new XLTaskHelper();

    private final Map<Long, XLTaskInfo> tasks = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();

    public static XLTaskHelper instance() {
        return INSTANCE;
    }

    /** Starts fetching the link into savePath/fileName; the task id, or -1 when the link is not http(s)/ftp/thunder. */
    public long addThunderTask(String link, String savePath, String fileName) {
        final String url = link != null && link.startsWith("thunder://") ? unThunder(link.substring(10)) : link;
        String s = url == null ? "" : url.toLowerCase(Locale.ROOT);
        if (!s.startsWith("http://") && !s.startsWith("https://") && !s.startsWith("ftp://")) {
            return -1;
        }
        final File file = new File(savePath, fileName);
        final XLTaskInfo info = new XLTaskInfo();
        info.mTaskId = ids.incrementAndGet();
        info.mTaskStatus = XLTaskInfo.TASK_RUNNING;
        tasks.put(info.mTaskId, info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    file.getParentFile().mkdirs();
                    URLConnection c = new URL(url).openConnection();
                    byte[] buffer = new byte[16384];
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; info.mTaskStatus == XLTaskInfo.TASK_RUNNING && (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    if (info.mTaskStatus == XLTaskInfo.TASK_RUNNING) {
                        info.mTaskStatus = XLTaskInfo.TASK_SUCCESS;
                    }
                } catch (IOException e) {
                    info.mTaskStatus = XLTaskInfo.TASK_FAILED;
                }
            }
        }, "xl-task-" + info.mTaskId).start();
        return info.mTaskId;
    }

    private static String unThunder(String code) {
        try {
            String s = new String(java.util.Base64.getDecoder().decode(code.replaceAll("/+$", "")), java.nio.charset.StandardCharsets.UTF_8);
            return s.startsWith("AA") && s.endsWith("ZZ") ? s.substring(2, s.length() - 2) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The task's state, or null for an unknown or stopped task. */
    public XLTaskInfo getTaskInfo(long taskId) {
        return tasks.get(taskId);
    }

    public void stopTask(long taskId) {
        XLTaskInfo info = tasks.remove(taskId);
        if (info != null && info.mTaskStatus == XLTaskInfo.TASK_RUNNING) {
            info.mTaskStatus = XLTaskInfo.TASK_STOPPED;
        }
    }

    /** What a player opens for a task's file while it downloads. */
    public String getLoclUrl(String path) {
        return path;
    }

    /** Stops every task. */
    public void unInit() {
        for (Long id : tasks.keySet()) {
            stopTask(id);
        }
    }
}
