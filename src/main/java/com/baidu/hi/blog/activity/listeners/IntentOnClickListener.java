/*
 * Click listener whose constructors choose the target screen and its extras. The intent is built
 * once and started on each click. The feed constructors all go through initFeedIntentListener,
 * which reads feed.object and feed.actor, so both must be non-null.
 */
package com.baidu.hi.blog.activity.listeners;

import android.content.Intent;
import android.view.View;

import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.model.Actor;
import com.baidu.hi.blog.model.Feed;
import com.baidu.hi.blog.model.Tag;

/**
 * 跳转回调函数
 *
 */
public class IntentOnClickListener implements View.OnClickListener {

    private Intent intent;

    public IntentOnClickListener(Actor user) {
        this.intent = new Intent(Constant.PERSON_INTENT);
        this.intent.putExtra("user", user);
    }

    /**
     * The action picks the target screen, while the extras stay the same as for the blog intent.
     */
    public IntentOnClickListener(Feed feed, String action) {
        initFeedIntentListener(feed, action);
    }

    public IntentOnClickListener(Feed feed) {
        initFeedIntentListener(feed, Constant.BLOG_INTENT);
    }

    public IntentOnClickListener(Tag tag) {
        this.intent = new Intent(Constant.TAG_INTENT);
        // Only the tag's name is passed to the tag screen.
        this.intent.putExtra("tag_name", tag.name);
    }

    public IntentOnClickListener(Feed feed, int type) {
        initFeedIntentListener(feed, Constant.BLOG_INTENT);
        // A type of 1 adds show_cmt, a type of 2 adds show_reply, and any other value opens the
        // blog with only the feed extras.
        switch (type) {
        case 1:
            this.intent.putExtra("show_cmt", true);
            break;
        case 2:
            this.intent.putExtra("show_reply", true);
            break;
        default:
            break;
        }
    }

    private void initFeedIntentListener(Feed feed, String action) {
        this.intent = new Intent(action);
        // Carries the feed id, the id of its object, and the actor's qingUrl and portrait.
        this.intent.putExtra("id", feed.id);
        this.intent.putExtra("cnt_id", feed.object.id);
        this.intent.putExtra("qurl", feed.actor.qingUrl);
        this.intent.putExtra("portrait", feed.actor.portrait);
    }

    @Override
    public void onClick(View v) {
        if (intent != null) {
            v.getContext().startActivity(intent);
        }
    }

}
