package com.garreza.peach.search;

import com.blankj.utilcode.util.ThreadUtils;

/**
 * Told when a search task has finished and can be forgotten.
 */
public interface IReleasedListener
{
    void onReleased(ThreadUtils.Task task);
}
