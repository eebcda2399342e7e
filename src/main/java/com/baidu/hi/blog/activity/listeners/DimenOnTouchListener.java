/*
 * Touch listener for image views that dims the image while it is pressed and opens the person
 * screen on release. It carries the user under the "user" extra. The intent is built once in the
 * constructor and reused on every touch.
 */
package com.baidu.hi.blog.activity.listeners;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Actor;

/*
 * 动画效果
 */
public class DimenOnTouchListener implements View.OnTouchListener {
    private Intent intent;

    public DimenOnTouchListener(Actor user) {
        this.intent = new Intent(Constant.PERSON_INTENT);
        this.intent.putExtra("user", user);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touched view must be an ImageView, or this cast throws.
        ImageView imgView = (ImageView) v;
        Logger.d("action type=" + event.getAction());
        switch (event.getAction()) {
        case android.view.MotionEvent.ACTION_DOWN:
            // setAlpha takes a value from 0 to 255, so 100 is about 39% opacity.
            imgView.setAlpha(100);
            break;
        // A cancelled gesture restores full opacity without opening the screen.
        case android.view.MotionEvent.ACTION_CANCEL:
            imgView.setAlpha(255);
            break;
        case android.view.MotionEvent.ACTION_UP:
            imgView.setAlpha(255);
            if (intent != null) {
                v.getContext().startActivity(intent);
            }
            break;
        default:
            break;
        }
        // Every event is consumed, including ACTION_DOWN, which is what lets the later ACTION_UP
        // reach this listener.
        return true;
    }
}
