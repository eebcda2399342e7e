package com.baidu.hi.blog.widget.flowview;

/**
 * FlowView指示器接口定义
 *
 */
public interface IFlowIndicator extends FlowView.ViewSwitchListener {
    /**
     * 绑定FlowView
     * @param view
     */
    void setFlowView(FlowView view);
    /**
     * 滑动回调
     */
    void onScrolled(int h, int v, int oldh, int oldv);
}
