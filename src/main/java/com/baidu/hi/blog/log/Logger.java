/*
 * Sends log lines to android.util.Log under one tag, prefixing each message with the fully
 * qualified class and method name of the caller. Verbose, debug and info calls are gated by the
 * ISDEBUG constant, while warn and error calls always log.
 */
package com.baidu.hi.blog.log;

import android.util.Log;

public class Logger {

	protected static final boolean ISDEBUG = true;
	protected static final String TAG = "BeautyApp";

	/**
	 * Verbose
	 */
	public static void v(String msg) {
		if (ISDEBUG) Log.v(TAG, buildMessage(msg));
	}

	public static void v(String msg, Throwable tr) {
		if (ISDEBUG) Log.v(TAG, buildMessage(msg), tr);
	}

	/**
	 * Debug
	 */
	public static void d(String msg) {
		if (ISDEBUG) Log.d(TAG, buildMessage(msg));
	}

	public static void d(String msg, Throwable tr) {
		if (ISDEBUG) Log.d(TAG, buildMessage(msg), tr);
	}

	/**
	 * Info
	 */
	public static void i(String msg) {
		if (ISDEBUG) Log.i(TAG, buildMessage(msg));
	}

	public static void i(String msg, Throwable tr){
		if (ISDEBUG) Log.i(TAG, buildMessage(msg), tr);
	}

	/**
	 * Error
	 */
	public static void e(String msg) {
		Log.e(TAG, buildMessage(msg));
	}

	/**
	 * Warn
	 */
	public static void w(String msg) {
		Log.w(TAG, buildMessage(msg));
	}

	public static void w(String msg, Throwable tr) {
		Log.w(TAG, buildMessage(msg), tr);
	}

	public static void w(Throwable tr) {
		Log.w(TAG, buildMessage(""), tr);
	}

	/**
	 * Error
	 */
	public static void e(String msg, Throwable tr) {
		Log.e(TAG, buildMessage(msg), tr);
	}

	protected static String buildMessage(String msg) {
		// Index 2 skips buildMessage itself and the Logger method that called it, so the frame is
		// the code that called Logger; this holds only when buildMessage is reached through
		// exactly one Logger method. E.g. Logger.d from ImageManager.checkDir yields the
		// ImageManager class name, ".checkDir(): ", then the message.
		StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];

		return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;
	}
}
