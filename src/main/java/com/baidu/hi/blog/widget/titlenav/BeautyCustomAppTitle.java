/*
 * The same title-bar controller as BeautyAppTitle, but it always inflates the custom layouts into
 * a LinearLayout given by the caller and finds every view inside that parent rather than across
 * the activity. setButtonGroupEnabled must come before installAppTitle, and installAppTitle before
 * the other setters, since it picks the layout and stores the buttons, title or button group, and
 * spinner. Showing, hiding and clearing act on the parent directly.
 */
package com.baidu.hi.blog.widget.titlenav;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.widget.ButtonGroup;

/**
 * Explain：美拍自定义标题栏
 */
public class BeautyCustomAppTitle {

    /**左button响应*/
    public static interface OnLeftClickedListener {
        /**
         * 左button点击响应
         *
         * @param v 左button按钮试图
         */
        public void onTitleLeftButtonClicked(View v);
    }

    /**右button响应*/
    public static interface OnRightClickedListener {
        /**
         * 右button点击响应
         *
         * @param v 右button按钮试图
         */
        void onTitleRightButtonClicked(View v);
    }

    /**activity对象*/
    private Activity activity;

    /**布局文件Id*/
    private int layoutId;

    /**左button*/
    private Button leftButton;

    /**右button*/
    private Button rightButton;

    /**左button响应*/
    private OnLeftClickedListener leftClickedListener;

    /**右button响应*/
    private OnRightClickedListener rightClickedListener;

    /**中间位置默认标题*/
    private TextView centerTitle;

    /**中间位置按钮组用于多页切换*/
    private ButtonGroup buttonGroup;

    /**是否会显示按钮组用于页面切换*/
    private boolean enabledBtnGroup = false;

    /**个性化配置布局布局解析*/
    private LayoutInflater inflater;

    /**标题栏父节点*/
    private LinearLayout parent;

    /**
     * 标题信息构造函数
     * @param activity 当前页面
     */
    public BeautyCustomAppTitle(Activity activity,LinearLayout parent) {
        this.activity = activity;
        // parent receives the inflated title and is later the target of the visibility and clear
        // calls.
        this.parent = parent;
    }

    /**
     * 标题信息构造函数
     * @param fragment 当前页面
     */
    public BeautyCustomAppTitle(Fragment fragment,LinearLayout parent) {
        // The fragment must be attached to an activity here; getActivity() is read once and kept.
        this.activity = fragment.getActivity();
        this.parent = parent;
    }

    /**
     * 安装页头
     */
    public final void installAppTitle() {
        // Inflating with a null root drops the layout root's own LayoutParams, so parent applies
        // default LinearLayout params to it.
        inflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call appends another inflated title to parent.
        parent.addView(inflater.inflate(getLayoutId(), null));

        //对标题页面左button信息进行初始化
        leftButton = (Button) parent.findViewById(R.id.leftLabel);
        // Both buttons start hidden; the label setters make them visible.
        leftButton.setVisibility(Button.GONE);
        // The handler reads leftClickedListener when clicked and ignores the click while it is
        // null.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != leftClickedListener) {
                    leftClickedListener.onTitleLeftButtonClicked(v);
                }
            }
        });

        //对标题页面右button信息进行初始化
        rightButton = (Button) parent.findViewById(R.id.rightLabel);
        rightButton.setVisibility(Button.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != rightClickedListener) {
                    rightClickedListener.onTitleRightButtonClicked(v);
                }
            }
        });

        //提供默认标题或按钮组通过外部配置项指定
        if (enabledBtnGroup) {
            // With the group enabled centerTitle stays null, and without it buttonGroup stays
            // null, so the centre-label setters and getAppTitleBtnGroup each work only in their
            // own mode.
            buttonGroup = (ButtonGroup) parent.findViewById(R.id.titleButtonGroup);
            buttonGroup.setVisibility(ButtonGroup.GONE);
        } else {
            centerTitle = (TextView) parent.findViewById(android.R.id.title);
            // The centre title starts out as the activity's own title.
            centerTitle.setText(activity.getTitle());
        }

        rightLoading = (ProgressBar) parent.findViewById(R.id.progressLoading);
    }

    /**
     * 设置页头是否显示
     *
     * @param visibility
     */
    public void setAppTitleVisibility(int visibility) {
        // Acts on parent, which holds the title that installAppTitle inflated.
        parent.setVisibility(visibility);
    }

    /**
     * 清空页头
     */
    public void clearAppTitle() {
        // Removes the views that installAppTitle added to parent.
        parent.removeAllViews();
    }

    /**
     * 设置左button点击响应
     *
     * @param l 左button点击响应
     */
    public void setOnLeftClickedListener(OnLeftClickedListener l) {
        leftClickedListener = l;
    }

    /**
     * 设置右button点击响应
     *
     * @param l 右button点击响应
     */
    public void setOnRightClickedListener(OnRightClickedListener l) {
        rightClickedListener = l;
    }

    /**
     * 设置左button标题
     *
     * @param text 标题
     */
    public void setAppTitleLeftBtnLabel(CharSequence text) {
        // Setting a label also shows the button hidden during installation.
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(text);
    }

    /**
     * 设置左button标题
     *
     * @param resid 资源id
     */
    public void setAppTitleLeftBtnLabel(int resid) {
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(resid);
    }

    /**
     * 设置右button标题
     *
     * @param text 标题
     */
    public void setAppTitleRightBtnLabel(CharSequence text) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(text);
    }

    /**
     * 设置右button标题
     *
     * @param resid 资源id
     */
    public void setAppTitleRightBtnLabel(int resid) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(resid);
    }

    /**
     * 设置页头
     *
     * @param text 标题
     */
    public void setAppTitleCenterLabel(CharSequence text) {
        centerTitle.setText(text);
    }

    /**
     * 设置页头
     *
     * @param resid 资源id
     */
    public void setAppTitleCenterLabel(int resid) {
        centerTitle.setText(resid);
    }

    /**
     * 获取页头布局id
     *
     * @return 布局id
     */
    public int getLayoutId() {
        // Only the two custom layouts exist here; the choice depends on enabledBtnGroup alone.
        layoutId = enabledBtnGroup?R.layout.beauty_app_title_button_group_custom:R.layout.beauty_app_title_default_title_custom;
        return layoutId;
    }

    /**
     * 获取页头左button
     *
     * @return 左button
     */
    public Button getAppTitleLeftBtn() {
        return leftButton;
    }

    /**
     * 获取页头右button
     *
     * @return 右button
     */
    public Button getAppTitleRightBtn() {
        return rightButton;
    }

    /**
     * 获得按钮组，用于页面Tab切换
     * @return 按钮组
     */
    public ButtonGroup getAppTitleBtnGroup() {
        // Shows the group that installAppTitle hid; it exists only if setButtonGroupEnabled(true)
        // ran before installation.
        buttonGroup.setVisibility(View.VISIBLE);
        return buttonGroup;
    }

    /**
     * 根据isBackType参数调整页头左按钮的内边距与背景
     * @param isBackType 是否为返回按钮
     */
    public void setAppTitleLeftBtnBackType(boolean isBackType) {
        int left = leftButton.getPaddingLeft();
        int right = leftButton.getPaddingRight();
        int top = leftButton.getPaddingTop();
        int bottom = leftButton.getPaddingBottom();
        if (isBackType) {
            // Example: left and right padding of 10 become 14 and 6, shifting the content 4 px
            // right while keeping the total width.
            leftButton.setPadding(left + 4, top, right - 4, bottom);
        } else {
            leftButton.setBackgroundResource(R.drawable.beauty_title_btn);
            // Padding read before setBackgroundResource is put back, since a new background can
            // replace the view's padding with the drawable's.
            leftButton.setPadding(left, top, right, bottom);
        }
    }

    /**
     * 设置左button是否可用
     * @param enabled
     */
    public void setAppTitleLeftBtnEnabled(boolean enabled) {
        // Both flags are set so the button shows the disabled state and stops receiving clicks.
        leftButton.setEnabled(enabled);
        leftButton.setClickable(enabled);
    }

    /**
     * 设置右button是否可用
     * @param enabled
     */
    public void setAppTitleRightBtnEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
        rightButton.setClickable(enabled);
    }

    /**
     * 设置是否启用Button导航组件
     * @param isEnabled
     */
    public void setButtonGroupEnabled(boolean isEnabled) {
        // Only affects getLayoutId and installAppTitle calls made afterwards.
        this.enabledBtnGroup = isEnabled;
    }

    /**
     * 设置页头背景
     *
     * @param resId 背景
     */
    public void setAppTitleBackground(int resId) {
        // 暂未实现
    }

    /** 右侧进度等待框*/
    private ProgressBar rightLoading;

    /**
     * 进度框是否展示
     * @param visibility 展示状态
     */
    public void setLoadingVisibility(int visibility) {
        // rightLoading is set only by installAppTitle.
        rightLoading.setVisibility(visibility);
    }
}
