/*
 * Wraps a unit of work whose result comes from the subclass's get(), and runs it as either a
 * Runnable or a Callable, reporting the outcome to an optional TaskListener. run() hands off to
 * call(), which sets the running flag, invokes get() and then picks one listener callback based on
 * the outcome and the cancel flag. Cancelling only sets a flag that is read after get() returns or
 * throws; it does not interrupt get(). Tasks compare by priority, then by creation time, so they
 * can be ordered in a sorted collection.
 */
package com.ixderex.mp3.android.utils;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * 类描述：
 * 对传入的TaskListener对象，根据任务完成的情况，进行相应的通知操作 
 */
public abstract class Task<V> implements Comparable<Object>, Runnable, Callable<V> {

    protected int priority = 0;
    /**
     * 任务执行完成后所要通知的TaskListener对象
     */
    protected TaskListener listener;
    /**
     * 创建当前Task任务的时间
     */
    protected long timeStamp;

    protected boolean m_isRunning;
    protected boolean m_isCanceled;

    /**
     * 构造方法
     * @param listener TaskListener对象
     */
    public Task(TaskListener listener) {

        this.listener = listener;
        // Creation time in milliseconds; compareTo uses it to break ties between equal priorities.
        timeStamp = new Date().getTime();
        m_isRunning = false;
        m_isCanceled = false;
    }

    public Task(TaskListener listener, int _priority) {

        // Chains to the one-argument constructor so the listener and timestamp are set before the
        // priority is applied.
        this(listener);
        priority = _priority;
        m_isRunning = false;
        m_isCanceled = false;
    }

    /**
     * 实现Runnable接口的方法
     */
    public void run() {

        try {
            call();
        } catch (Exception e) {

            // call() already catches any Throwable from get(), so exceptions reaching here come
            // from the listener callbacks.
            e.printStackTrace();
        }
    }

    //任务完成情况的通知实现和抽象方法get
    public V call() throws Exception {

        V retVal = null;
        try {

            m_isRunning = true;
            retVal = get();
        } catch (Throwable t) {

            // A failure after cancelTask() is not reported at all, and no completed or cancelled
            // callback fires either; null is returned.
            if (!m_isCanceled) {

                if (listener != null) {

                    listener.taskFailed(this, t);
                }
            }
            return retVal;
        }

        m_isRunning = false;
        if (!m_isCanceled) {

            // A null result from get() counts as no result: taskCompleted is skipped and no other
            // callback fires.
            if (listener != null && retVal != null) {

                listener.taskCompleted(this, retVal);
            }
        } else {

            if (listener != null) {

                listener.taskCancelled(this, retVal);
            }
        }

        return retVal;
    }

    public int compareTo(Object t) {

        int v = -1;
        if (t != null) {

            Task m = (Task) t;
            int other_p = m.getPriority();
            long other_t = m.getTimeStamp();
            // Higher priority compares greater; with equal priority the older task compares
            // greater, e.g. timestamps 100 and 200 give 1 for the task stamped 100. A null
            // argument yields -1.
            if (priority < other_p) {

                v = -1;
            } else if (priority > other_p) {

                v = 1;
            } else {

                if (timeStamp < other_t) {

                    v = 1;
                } else if (timeStamp > other_t) {

                    v = -1;
                } else {

                    v = 0;
                }
            }
        }

        return v;
    }

    public abstract V get() throws Exception;

    public TaskListener getListener() {

        return listener;
    }

    public void setListener(TaskListener listener) {

        this.listener = listener;
    }

    public int getPriority() {

        return priority;
    }

    public void setPriority(int priority) {

        this.priority = priority;
    }

    public long getTimeStamp() {

        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {

        this.timeStamp = timeStamp;
    }

    public boolean isCancel() {

        return m_isCanceled;
    }

    public boolean cancelTask() {

        m_isCanceled = true;
        return m_isCanceled;
    }

    public boolean isRunning() {

        return m_isRunning;
    }
}
