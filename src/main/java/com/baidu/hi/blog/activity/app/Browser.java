package com.baidu.hi.blog.activity.app;

import android.app.Activity;

/**
 * 应用的浏览器
 */
public class Browser extends Activity {
}
