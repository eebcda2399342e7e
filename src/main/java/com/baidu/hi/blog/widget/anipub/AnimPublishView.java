/*
 * Places a main button in one corner of a square absolute layout and fans sub-menu buttons along
 * an arc around it. Construction fixes every sub button's final position. A touch on any child
 * records which one in actionId and feeds the gesture detector, whose onDown either toggles or
 * closes the menu. Opening turns the main button 135 degrees and slides the sub buttons out from
 * its corner. Closing reverses both, hides the items, and passes actionId and the new open state
 * to the callback.
 */
package com.baidu.hi.blog.widget.anipub;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.hi.blog.R;

import java.util.ArrayList;

/**
 * 可旋转的悬浮菜单按钮
 */
public class AnimPublishView extends AbsoluteLayout implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private Context context;

    private final String logTag = "AnimPublishView";

    private GestureDetector tapDetector;
    private ImageButton pubBtn;
    private ArrayList<TextView> pubSubBtns;

    private int pubBtnLength;
    private int pubSubBtnLength;

    private int pubBtnX = 0;
    private int pubBtnY = 0;
    private int radius;
    private int direction;
    private int diffX, diffY;
    private double degree = 20;
    private int layoutSize;

    /**
     * Converts degrees to radians with 3.14 for pi, so each angle comes out about 0.05 percent
     * short.
     */
    private final double arcLength = 3.14d / 180;

    private ArrayList<AnimPubModel> animPubModels;

    /**
     * Last touched child: 100 for the main button, a sub button's index otherwise, and -1 once a
     * tap is lifted.
     */
    private int actionId = -1;
    private boolean openFlag = false;

    public AnimPubViewCallback pubViewCallback;

    public interface AnimPubViewCallback {
        void subMenuEvent(int subMenuID, boolean isOpenMenu);
    }

    /**
     * layoutSize is the side of the square area in pixels. Direction 0 to 3 puts the main button
     * top-left, top-right, bottom-right or bottom-left.
     */
    public AnimPublishView(Context context, int layoutSize,int direction, ArrayList<AnimPubModel> _model) {
        super(context);
        pubBtnLength = dip2px(context, 50);
        pubSubBtnLength = dip2px(context, 40);
        radius = dip2px(context, 75);
        this.context = context;

        animPubModels = _model;
        this.direction = direction;

        Log.d(logTag, "Direction : " + this.direction);

        // The arc step computed next splits 120 degrees by integer division. Three models give 40
        // degrees and seven give 17. The model list must not be empty.
        tapDetector = new GestureDetector(this);

        // 动态设置角度
        degree = 120 / animPubModels.size();
        Log.d(logTag, "new Degree : " + this.degree);
        this.layoutSize = layoutSize;

        buildComponent();
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 75 dp gives 112.5 plus 0.5, which is 113.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public void setAnimPubMenuCallback(AnimPubViewCallback callback) {
        pubViewCallback = callback;
    }

    public void buildComponent() {
        pubBtn = new ImageButton(context);
        pubBtn.setBackgroundResource(R.drawable.beauty_ic_pub_show);
        pubBtn.setOnTouchListener(this);
        pubBtnX = 0;
        pubBtnY = 0;

        // A direction outside 0 to 3 leaves the button at the origin.
        switch (this.direction) {
        case 0:
            this.pubBtnX = 0;
            this.pubBtnY = 0;
            break;
        case 1:
            this.pubBtnX = this.layoutSize - this.pubBtnLength;
            this.pubBtnY = 0;
            break;
        case 2:
            this.pubBtnX = this.layoutSize - this.pubBtnLength;
            this.pubBtnY = this.layoutSize - this.pubBtnLength;
            break;
        case 3:
            // Bottom-left is inset 15 dp from the left edge and 8 dp from the bottom instead of
            // sitting flush.
            this.pubBtnX = dip2px(context, 15);
            this.pubBtnY = this.layoutSize - this.pubBtnLength -dip2px(context, 8);
            break;
        }

        AbsoluteLayout.LayoutParams tabParam = new AbsoluteLayout.LayoutParams(
                pubBtnLength, pubBtnLength, pubBtnX, pubBtnY);
        addView(pubBtn, tabParam);

        pubSubBtns = new ArrayList<TextView>();
        this.buildSubMenuComponent();
    }

    /**
     * Sets the offset from the main button's top-left corner to the arc centre. That centre is the
     * button's middle for top-left, the middle of its left edge for top-right, the corner itself
     * for bottom-right, and the middle of its top edge for bottom-left.
     */
    private void getLengthDiff() {
        switch (this.direction) {
        case 0:
            this.diffX = pubBtnLength / 2;
            this.diffY = pubBtnLength / 2;
            break;
        case 1:
            this.diffX = 0;
            this.diffY = pubBtnLength / 2;
            break;
        case 2:
            this.diffX = 0;
            this.diffY = 0;
            break;
        case 3:
            this.diffX = pubBtnLength / 2;
            this.diffY = 0;
            break;
        }
    }

    /**
     * buildSubMenuComponent
     * <p>
     * 构建子按钮
     */
    private void buildSubMenuComponent() {
        for (int i = 0; i < animPubModels.size(); i++) {
            TextView menu = new TextView(context);
            menu.setBackgroundResource(animPubModels.get(i).soureId);
            menu.setOnTouchListener(this);
            menu.setVisibility(View.INVISIBLE);

            this.getLengthDiff();

            // Item i sits at degree times i plus a quarter turn per direction. Screen y grows
            // downward, so direction 0 with three items gives 0, 40 and 80 degrees, fanning right
            // and down. The result is the sub button's top-left corner.
            int x = (int) getCircleX(pubBtnX + diffX, arcLength
                    * (degree * i + direction * 90), radius);
            int y = (int) getCircleY(pubBtnY + diffY, arcLength
                    * (degree * i + direction * 90), radius);

            AbsoluteLayout.LayoutParams tabParam = new AbsoluteLayout.LayoutParams(
                    pubSubBtnLength, pubSubBtnLength, x, y);
            addView(menu, tabParam);

            pubSubBtns.add(menu);

            // Each item is raised as it is added and the main button last, so the main button
            // draws above the fan.
            menu.bringToFront();
        }
        pubBtn.bringToFront();
    }

    /**
     * startSubMenuMove
     * <p>
     * 让子按钮飞出
     */
    private void startSubMenuMove() {
        openFlag = true;
        // The first item flies out in 400ms and each later one 100ms faster. From the fifth item
        // on, the duration is 0.
        int time = 400;
        int animTimeDiff = 100;
        for (int i = 0; i < animPubModels.size(); i++) {
            pubSubBtns.get(i).setVisibility(View.VISIBLE);

            this.getLengthDiff();

            // These must match the positions used in buildSubMenuComponent, because the animation
            // offsets assume the laid-out place.
            int x = (int) getCircleX(pubBtnX + diffX, arcLength
                    * (degree * i + direction * 90), radius);
            int y = (int) getCircleY(pubBtnY + diffY, arcLength
                    * (degree * i + direction * 90), radius);

            Log.i("TEST", "x: " + x + " y: " + y);

            // The start offset -(x - pubBtnX) + 5 puts the item 5 pixels right of and below the
            // main button's corner, and 0 ends it at its laid-out place. For example, x 200 with
            // pubBtnX 0 starts at -195.
            pubSubBtns.get(i).startAnimation(
                    getSubMenuAnimSet(-(x - pubBtnX) + 5, 0, -(y - pubBtnY) + 5, 0, Math.max(0, time), 0, 360));

            time -= animTimeDiff;
        }
    }

    /**
     * removeSubMenuMove
     * <p>
     * 让子按钮返回动画
     */
    private void removeSubMenuMove() {
        openFlag = false;
        // Closing starts at 300 ms and drops 100 ms per item, so items return faster than they
        // came out and reach 0 from the fourth item on.
        int time = 300;
        int animTimeDiff = 100;
        for (int i = 0; i < animPubModels.size(); i++) {
            pubSubBtns.get(i).clearAnimation();

            this.getLengthDiff();

            int x = (int) getCircleX(pubBtnX + diffX, arcLength
                    * (degree * i + direction * 90), radius);
            int y = (int) getCircleY(pubBtnY + diffY, arcLength
                    * (degree * i + direction * 90), radius);

            Log.i("TEST", "x: " + x + " y: " + y);
            pubSubBtns.get(i).startAnimation(
                    getSubMenuAnimSet(0, -(x - pubBtnX) + 5, 0, -(y - pubBtnY) + 5, Math.max(0, time), 360, 0));
            pubSubBtns.get(i).setVisibility(View.INVISIBLE);

            time -= animTimeDiff;
        }
    }

    /**
     * Turns the main button about its centre over 250 ms. fillAfter holds the end angle, so after
     * opening it stays at 135 degrees until close turns it back.
     */
    private AnimationSet getMenuAnimSet(float fromDeg, float toDeg) {
        AnimationSet as = new AnimationSet(true);
        as.setInterpolator(new AccelerateInterpolator());
        as.setRepeatMode(Animation.ABSOLUTE);

        RotateAnimation ra = new RotateAnimation(fromDeg, toDeg,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        ra.setRepeatCount(0);
        ra.setDuration(250);
        as.addAnimation(ra);

        as.setFillEnabled(true);
        as.setFillAfter(true);

        return as;
    }

    private AnimationSet getSubMenuAnimSet(float fromXDelta, float toXDelta,
            float fromYDelta, float toYDelta, int timer, float fromDeg,
            float toDeg) {
        AnimationSet as = new AnimationSet(true);
        as.setInterpolator(new AccelerateInterpolator());
        as.setRepeatMode(Animation.ABSOLUTE);

        TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta,
                fromYDelta, toYDelta);
        ta.setDuration(timer);
        as.addAnimation(ta);

        return as;
    }

    /**
     * 这个下面就是简单地计算
     */
    private double getCircleX(int x, double angle, int r) {
        // Gives a point at distance r from (x, y) for an angle in radians, which getCircleY
        // completes.
        return x + r * Math.cos(angle);
    }

    private double getCircleY(int y, double angle, int r) {
        return y + r * Math.sin(angle);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Only records the touched child. The decision follows in onDown, which the detector calls
        // for the same down event.
        if (view.equals(pubBtn)) {
            actionId = 100;
        } else {
            for (int i = 0; i < animPubModels.size(); i++) {
                if (view.equals(pubSubBtns.get(i))) {
                    actionId = i;
                }
            }
        }
        return this.tapDetector.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A touch on the main button toggles the menu. A touch on a sub button closes it, so the
        // callback gets that item's index with false.
        switch (actionId) {
        case 100:
            if (!openFlag) {
                this.open();
            } else {
                this.close();
            }
            break;
        default:
            this.close();
            break;
        }

        return false;
    }

    public boolean isOpen() {
        return openFlag;
    }

    /**
     * pubViewCallback has to be set before the first touch, because open and close report to it.
     */
    public void open() {
        pubBtn.startAnimation(getMenuAnimSet(0, 135));
        startSubMenuMove();
        // startSubMenuMove has already set openFlag, so the callback sees true. Outside a touch,
        // it receives whatever actionId the last tap left, often -1.
        pubViewCallback.subMenuEvent(actionId, openFlag);
    }

    public void close() {
        pubBtn.startAnimation(getMenuAnimSet(135, 0));
        removeSubMenuMove();
        pubViewCallback.subMenuEvent(actionId, openFlag);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Clearing actionId after a tap means a later open or close from code reports -1.
        actionId = -1;
        return false;
    }
}
