package com.baidu.hi.blog.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.baidu.hi.blog.R;

/***
 * Explain：美拍等待框
 */
public class BeautyProgressDialog extends Dialog {

    /**等待信息展示框*/
    private TextView msgView;

    /**
     * @param context 上下文
     */
    public BeautyProgressDialog(Context context) {
        // Every constructor runs init, so msgView is set before any setMessage call can reach it.
        super(context);
        init(context);
    }

    /**
     * @param context The context the dialog is to run in.
     * @param theme Resource id of a style to be used for the
     *        dialog, or 0 for the default style.
     */
    public BeautyProgressDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * @param context The context the dialog is to run in.
     * @param cancelable Whether the dialog is cancelable (default).
     * @param cancelListener 取消回调
     */
    protected BeautyProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * 对弹框初始化
     * @param context 上下文
     */
    private void init(Context context) {
        // The layout must be set before findViewById, otherwise the lookup finds no message view
        // and msgView stays null.
        setContentView(R.layout.beauty_progress_dialog);
        msgView = (TextView)findViewById(R.id.message);
    }

    /**
     * 设置等待框对应信息展示文字
     * @param message 文字内容
     */
    public void setMessage(String message) {
        msgView.setText(message);
    }

    /**
     * 设置等待框对应信息展示文字
     * @param message 文字资源id
     */
    public void setMessage(int message) {
        // Treated as a string resource id, not as a number to display; a bad id fails inside
        // setText.
        msgView.setText(message);
    }
}
