// Stand-in for the Xunlei engine's XLTaskInfo (com.xunlei.downloadlib is not on Maven Central): a task's state.
package com.xunlei.downloadlib.parameter;

public class XLTaskInfo {
    public static final int TASK_RUNNING = 1, TASK_SUCCESS = 2, TASK_FAILED = 3, TASK_STOPPED = 4;

    public long mTaskId;
    public volatile int mTaskStatus;
}
