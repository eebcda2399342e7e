/*
 * Opens the blog screen for any list row. It uses one intent with no extras, and the clicked
 * position is only logged, so every row opens the same screen.
 */
package com.baidu.hi.blog.activity.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.log.Logger;

public class FeedOnItemClickListener implements AdapterView.OnItemClickListener {

    private Intent intent;

    public FeedOnItemClickListener() {
        this.intent = new Intent(Constant.BLOG_INTENT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d("" + position);
        if (intent != null) {
            view.getContext().startActivity(intent);
        }
    }
}
