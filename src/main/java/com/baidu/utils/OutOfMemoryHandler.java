/*
 * Checks how much native heap is allocated against a fixed byte limit. When the limit is reached
 * it requests garbage collection and broadcasts the OOM intent action through the context stored
 * earlier by setContext; if no context is stored, only the collection runs.
 */
package com.baidu.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Debug;

public class OutOfMemoryHandler {
	private static Context context;
	/**
	 * The limit is in bytes; integer division by 1024 gives 19921 KB as the comparison limit.
	 */
	public static final long TRESHOLD_HEAP_SIZE = 20400000L;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void gcIfAllocateOutOfHeapSize() {
		long allocatedNativeKB = Debug.getNativeHeapAllocatedSize() / 1024;
		// TRESHOLD_HEAP_SIZE is in bytes, so it is converted to kilobytes before the
		// comparison.
		if(allocatedNativeKB >= TRESHOLD_HEAP_SIZE / 1024) {
			handle();
		}
	}
	
	public static void handle() {
		System.gc();
		// The context is only present after setContext has been called.
		if (context != null) {
			// 发出OOM广播
			Intent intent = new Intent("com.baidu.travel.OOM_OCCURRED");
			context.sendBroadcast(intent);
		}
	}

}
