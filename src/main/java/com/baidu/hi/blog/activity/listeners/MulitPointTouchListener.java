package com.baidu.hi.blog.activity.listeners;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/*
 * 图片浏览: 单指拖动, 双指缩放, 轻触显示或隐藏标题栏
 */
public class MulitPointTouchListener implements View.OnTouchListener {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private View titleBar;
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist;
    private int mode = NONE;
    private boolean moved;

    public MulitPointTouchListener(View titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // MATRIX is needed for setImageMatrix to take effect. The view's current matrix is
            // copied so the image does not jump at the first touch.
            view.setScaleType(ImageView.ScaleType.MATRIX);
            matrix.set(view.getImageMatrix());
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            mode = DRAG;
            moved = false;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
            // oldDist later divides the new spacing, so fingers 10 px apart or closer never start
            // a zoom, and the gesture stays a drag.
            if (oldDist > 10f) {
                savedMatrix.set(matrix);
                mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                mode = ZOOM;
                // A second finger means the gesture is no tap.
                moved = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mode == DRAG) {
                float dx = event.getX() - start.x;
                float dy = event.getY() - start.y;
                // Moves within the touch slop still end as a tap.
                if (Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                // Each move starts again from the matrix saved at the down and applies the whole
                // offset since then. For example, down at (100,100) and a move to (130,90) give a
                // translation of (30,-10).
                matrix.set(savedMatrix);
                matrix.postTranslate(dx, dy);
            } else if (mode == ZOOM) {
                float newDist = spacing(event);
                if (newDist > 10f) {
                    // The ratio is taken to the spacing at the second finger's down. For example,
                    // 100 px growing to 150 px gives 1.5 about the midpoint.
                    float scale = newDist / oldDist;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
            }
            view.setImageMatrix(matrix);
            break;
        case MotionEvent.ACTION_UP:
            // 轻触切换标题栏
            if (!moved && titleBar != null) {
                titleBar.setVisibility(titleBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
            mode = NONE;
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
            // After a finger lifts, moves change nothing until a new down.
            mode = NONE;
            break;
        }
        // Every event is consumed, so the listener receives the rest of the gesture after the
        // down.
        return true;
    }

    private float spacing(MotionEvent event) {
        // Reads the first two pointers. It is called only at a pointer down or in ZOOM mode, when
        // at least two fingers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
