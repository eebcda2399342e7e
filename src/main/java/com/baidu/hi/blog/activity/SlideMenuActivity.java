/*
 * Builds a three-pane horizontal slide layout: a transparent left spacer, the inflated main view
 * and a transparent right spacer, all handed to SlideMenuView. Title-bar buttons toggle a menu by
 * smooth-scrolling to fixed x offsets. Two flags track whether each menu is open, and subclass
 * hooks are told on each toggle. setSlideMenuView must have set slideMainView before this onCreate
 * looks up the title bar inside it.
 */
package com.baidu.hi.blog.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.widget.menus.SlideMenuView;
import com.baidu.hi.blog.widget.titlenav.BeautyCustomAppTitle;

public abstract class SlideMenuActivity extends ImgNetActivity {

    private View slideMainView;
    protected BeautyCustomAppTitle appTitle;
    protected SlideMenuView slideMenuView;

    private int screenWidth;
    private int slideWidth;

    private boolean isShowLeftMenu = false;
    private boolean isShowRightMenu = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager  manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        screenWidth = display.getWidth();
        // slideWidth is subtracted from each side pane's width in MenuSizeCallback.
        slideWidth = getResources().getDimensionPixelSize(R.dimen.slide_width);

        this.slideMenuView = (SlideMenuView) findViewById(R.id.beautySlideView);

        // Throws if setSlideMenuView has not run, because slideMainView would still be null.
        LinearLayout appTitleView = (LinearLayout)slideMainView.findViewById(R.id.beautyTitleBar);
        this.appTitle = new BeautyCustomAppTitle(this, appTitleView);
        this.appTitle.installAppTitle();

        setAppTitle();

        // key 1 matches the index of slideMainView in children.
        int key=1;
        MenuSizeCallback menuSizeCallback = new MenuSizeCallback(slideWidth);
        View view = new TextView(this);
        view.setBackgroundColor(Color.TRANSPARENT);

        View view1 = new TextView(this);
        view1.setBackgroundColor(Color.TRANSPARENT);

        View[] children = new View[] { view, slideMainView, view1 };
        this.slideMenuView.initViews(children, key, menuSizeCallback);

    }

    protected void setLeftSlideBtn(){
        Button leftMenuBtn = this.appTitle.getAppTitleLeftBtn();
        leftMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLeftSlideVisible();
            }
        });
    }

    protected void setRightSlideBtn(){
        Button rightMenuBtn = this.appTitle.getAppTitleRightBtn();
        rightMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRightSlideVisible();
            }
        });
    }

    /**
     * If the left menu is open, this scrolls back to the centre offset; otherwise it scrolls to 0.
     * The hook receives the state before the flip, so true means the menu is closing. With
     * screenWidth 480 and slideWidth 80, the centre is x=400.
     */
    public void setLeftSlideVisible(){
        if(isShowLeftMenu){
            this.slideMenuView.smoothScrollTo(screenWidth-slideWidth, 0);
        }else{
            this.slideMenuView.smoothScrollTo(0, 0);
        }
        setOnLeftSlideBtnClick(isShowLeftMenu);
        isShowLeftMenu = !isShowLeftMenu;
    }

    /**
     * Opening scrolls to screenWidth*2-slideWidth; with 480 and 80 that is 880. Closing returns to
     * 400, and the hook again gets the state from before the flip.
     */
    public void setRightSlideVisible(){
        if(isShowRightMenu){
            this.slideMenuView.smoothScrollTo(screenWidth-slideWidth, 0);
        }else{
            this.slideMenuView.smoothScrollTo(screenWidth*2-slideWidth, 0);
        }
        setOnRightSlideBtnClick(isShowRightMenu);
        isShowRightMenu = !isShowRightMenu;
    }

    /**
     * Checks left first, so only one menu is closed per call; the return is true when a menu was
     * open.
     */
    public boolean setCenterSlideVisible(){
        boolean isShowMenu = false;
        if(isShowLeftMenu){
            setLeftSlideVisible();
            isShowMenu = true;
        }else if(isShowRightMenu){
            setRightSlideVisible();
            isShowMenu = true;
        }
        return isShowMenu;
    }

    protected abstract void setAppTitle();

    protected abstract void setOnLeftSlideBtnClick(boolean isShowlMenu);

    protected abstract void setOnRightSlideBtnClick(boolean isShowlMenu);

    /**
     * When viewGroup is non-null, inflate attaches the layout to it and returns viewGroup itself,
     * so slideMainView is then the parent. With null it is the inflated root.
     */
    protected void setSlideMenuView(int slideMenuViewRe, ViewGroup viewGroup){
        LayoutInflater inflater = LayoutInflater.from(this);
        slideMainView = inflater.inflate(slideMenuViewRe, viewGroup);
    }

    /**
     * Side panes are narrowed by slideWidth and the main pane gets the full width; for mMenuSize
     * 480 and size 80 the side panes are 400 and the main pane 480.
     */
    private static class MenuSizeCallback implements SlideMenuView.SizeCallback {
        private int size;

        public MenuSizeCallback(int size) {
            this.size = size;
        }

        /**
         * Left empty; sizes are supplied only through getViewSize.
         */
        @Override
        public void onGlobalLayout() {
        }

        @Override
        public void getViewSize(int whichChild, int mMenuSize, int mMenuListSize, int[] dimensions) {
            switch (whichChild) {
            case 0:
                // left menu
                dimensions[0] = mMenuSize - this.size;
                break;
            case 2:
                // right menu
                dimensions[0] = mMenuSize - this.size;
                break;
            default:
                // main view
                dimensions[0] = mMenuSize;
                break;
            }

            // Height is the same for all three children, and dimensions must hold at least two
            // entries.
            dimensions[1] = mMenuListSize;
        }

    }

}
