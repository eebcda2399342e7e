/*
 * A horizontal scroll view that lays out a row of panels and never scrolls from touch: both touch
 * handlers return false, so drags neither scroll it nor get intercepted. initViews adds the
 * caller's views, hidden, to the container at child 0 and registers a one-shot global layout
 * listener. Once the view has been measured, that listener asks the SizeCallback for each panel's
 * width and height from the scroll view's measured size and re-adds the panels at those sizes.
 * After a 200 ms delay it scrolls right by the summed widths of the panels before scrollIndex.
 */
package com.baidu.hi.blog.widget.menus;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

/**
 * 功能：侧边菜单栏栏封装
 */
public class SlideMenuView extends HorizontalScrollView {
    public SlideMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SlideMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideMenuView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Both fading edges are turned off so panel borders are drawn without a fade.
     */
    public void init(Context context) {
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
    }

    /**
     * Returning false here and in onInterceptTouchEvent means the user cannot scroll this view;
     * its position changes only through calls such as the delayed scrollBy in the layout listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * getViewSize is called once per panel with its index and the scroll view's measured width and
     * height, and must write the panel width into dims[0] and height into dims[1]; onGlobalLayout
     * is called once, before any sizing.
     */
    public interface SizeCallback {
        void getViewSize(int idx, int w, int h, int[] dims);

        void onGlobalLayout();
    }

    /**
     * 初始化视图
     *
     * @param views       视图列表
     * @param scrollIndex 当前需要展示的视图的索引
     * @param sizeCb      设置回调
     */
    public void initViews(View[] views, int scrollIndex, SizeCallback sizeCb) {
        // The single child of the scroll view is the container for the panels and must be a
        // ViewGroup.
        ViewGroup parent = (ViewGroup) getChildAt(0);

        // Panels are added invisible so they take part in the first layout pass without showing at
        // unsized dimensions; the listener makes them visible once real sizes are known.
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.INVISIBLE);
            parent.addView(views[i]);
        }

        SlideOnGlobalLayoutListener listener = new SlideOnGlobalLayoutListener(parent, views, scrollIndex, sizeCb);
        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * 视图变化监听事件
     */
    class SlideOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private int scrollPosition = 0;
        private int scrollIndex = 0;
        private View[] children;
        private ViewGroup parent;
        private SizeCallback sizeCallback;

        public SlideOnGlobalLayoutListener(ViewGroup parent, View[] views, int index, SizeCallback sizeCb) {
            this.parent = parent;
            this.children = views;
            this.scrollIndex = index;
            this.sizeCallback = sizeCb;
        }

        @Override
        public void onGlobalLayout() {
            // The listener removes itself first, because the addView calls below trigger another
            // layout that would otherwise run this method again and re-add the panels.
            SlideMenuView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            sizeCallback.onGlobalLayout();

            // Removes the first children.length views of the container, which are the panels added
            // by initViews when the container started empty, so they can be added back with
            // explicit sizes.
            parent.removeViewsInLayout(0, children.length);

            int parentW = SlideMenuView.this.getMeasuredWidth();
            int parentH = SlideMenuView.this.getMeasuredHeight();

            int dims[] = new int[2];

            for (int i = 0; i < children.length; i++) {
                sizeCallback.getViewSize(i, parentW, parentH, dims);
                children[i].setVisibility(View.VISIBLE);
                parent.addView(children[i], dims[0], dims[1]);

                // Example: widths 300, 480 and 300 with scrollIndex 1 give scrollPosition 300, so
                // the second panel ends up at the left edge.
                if (i < scrollIndex) {
                    scrollPosition += dims[0];
                }
            }

            // The 200 ms delay gives the re-added panels time to be measured and laid out before
            // the scroll is applied.
            Handler handler = new Handler();
            final SlideMenuView view = SlideMenuView.this;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.scrollBy(scrollPosition, 0);
                }
            }, 200);
        }
    }
}
