/*
 * Task reports to this interface; progress arrives as a progress and max pair of longs, and a
 * cancellation, like a completion, carries a result object.
 */
package com.ixderex.mp3.android.utils;

/**
 * 任务状态的监听者，由Task在任务开始、进度变化、完成、失败和取消时通知
 */
public interface TaskListener {

    public void taskStarted(Task sender);

    public void taskProgress(Task sender, long progress, long max);

    public void taskCompleted(Task sender, Object result);

    public void taskFailed(Task sender, Throwable t);

    public void taskCancelled(Task sender, Object result);
}
