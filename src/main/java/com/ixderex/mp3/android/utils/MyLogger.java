/*
 * Wraps android.util.Log so each message carries one fixed tag plus a "[name:] " prefix. A message
 * is dropped unless the process-wide switch set by enableLogger is on. Loggers are cached by name,
 * so repeated getLogger calls with the same name return the same instance.
 */
package com.ixderex.mp3.android.utils;

import android.util.Log;

import java.util.Hashtable;

public class MyLogger {
	public static final boolean TEST_LOG=true;
	public static final boolean TEST_GIS_PLUG=true;
	
    private String className;
    /**
     * Shared by every logger and false when the class loads, so v, d, i, w and e write nothing
     * until enableLogger(true) is called.
     */
    private static boolean loggerEnabled = false;
    public static boolean sIsRadioLoggerEnable=TEST_LOG;
    
    /**
     * Keyed by the name passed to getLogger; entries are only ever added, never removed.
     */
    private static Hashtable<String, MyLogger> loggers = new Hashtable<String, MyLogger>();
    
    public static MyLogger getLogger(String cName) {
        MyLogger logger = loggers.get(cName);
        if (logger == null) {
            // This creation message goes through Log.v directly, so it appears even while
            // loggerEnabled is false.
            Log.v("[BaiduMp3-Android]", "[BaiduMp3Logger:] Create logger [" + cName + "] ");
            logger = new MyLogger(cName);
            loggers.put(cName, logger);
        }
        return logger;
    }
    
    private MyLogger(String cName) {
        className = cName;
    }
    
    public void v(String msg) {
        if (!loggerEnabled) {
            return;
        }
        Log.v("[BaiduMp3-Android]", "[" + className + ":] " + msg);
    }

    public void d(String msg) {
        if (!loggerEnabled) {
            return;
        }
        Log.d("[BaiduMp3-Android]", "[" + className + ":] " + msg);
    }

    public void i(String msg) {
        if (!loggerEnabled) {
            return;
        }
        Log.i("[BaiduMp3-Android]", "[" + className + ":] " + msg);
    }

    public void i(String msg, Throwable t) {
        if (!loggerEnabled) {
            return;
        }
        // The Throwable overloads append the stack trace after a newline; e.g. name "Player" and
        // msg "load failed" give "[Player:] load failed" followed by the trace.
        Log.i("[BaiduMp3-Android]", "[" + className + ":] " + msg + "\n" + Log.getStackTraceString(t));
    }

    public void w(String msg) {
        if (!loggerEnabled) {
            return;
        }
        Log.w("[BaiduMp3-Android]", "[" + className + ":] " + msg);
    }

    public void w(String msg, Throwable t) {
        if (!loggerEnabled) {
            return;
        }
        Log.w("[BaiduMp3-Android]", "[" + className + ":] " + msg + "\n" + Log.getStackTraceString(t));
    }

    public void e(String msg) {
        if (!loggerEnabled) {
            return;
        }
        Log.e("[BaiduMp3-Android]", "[" + className + ":] " + msg);
    }

    public void e(String msg, Throwable t) {
        if (!loggerEnabled) {
            return;
        }
        Log.e("[BaiduMp3-Android]", "[" + className + ":] " + msg + "\n" + Log.getStackTraceString(t));
    }

    public static boolean isLoggerEnable() {
        return loggerEnabled;
    }
    
    public static void enableLogger(boolean enable) {
        loggerEnabled = enable;
    }
}
