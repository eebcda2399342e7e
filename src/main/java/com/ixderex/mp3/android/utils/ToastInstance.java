/*
 * Shows short or long toast messages through one shared instance, which is built on the first
 * getInstance call with that call's Context. Each duration keeps one Toast object. It is created
 * on first use with bottom-centre gravity and its default Y offset plus toastYOffset, and
 * afterwards only its text is replaced. Showing one duration cancels the other, so a new message
 * takes the place of whichever toast is on screen.
 */
package com.ixderex.mp3.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 类描述：
 * 包装消息提示控件Toast对象
 */
public class ToastInstance 
{
    
    /**
     * 上下文环境
     */
    private Context context;
    
    // 短时间显示消息提示控件对象
    private Toast shortToast;
    // 长时间显示消息提示控件对象
    private Toast longToast;
    /**
     * 消息提示控件默认的Y轴偏移量
     */
    private static int toastYOffset = 0;
    //消息提示控件ToastInstance对象
    private static ToastInstance instance = null;
	
    /**
     * 构造方法
     * @param context 上下文环境
     */
	private ToastInstance(Context context) {
	    // Messages are always built from this stored Context, not from the one passed to each show
	    // method.
	    this.context = context;
	}
	
	public static ToastInstance getInstance(Context context) {
	    // Later calls return the existing instance and ignore their context argument.
	    if (instance == null) {
	        instance = new ToastInstance(context);
	    }
	    return instance;
	}

	/**
	 * 以String的形式在界面上显示短时间的消息提示
	 * @param context 上下文环境
	 * @param info 需显示的消息提示内容
	 */
	public void showShortToast(final Context context,String info)
	{
		if (shortToast == null) 
		{
			shortToast = Toast.makeText(this.context, info,Toast.LENGTH_SHORT);
			int x_offset = shortToast.getXOffset();
			// With toastYOffset at 0, y_offset equals the toast's own default offset.
			int y_offset = shortToast.getYOffset() + toastYOffset;
			
			shortToast.setGravity(Gravity.BOTTOM | Gravity.CENTER, x_offset,
					y_offset);
		} 
		else
		{
			// Reusing the Toast keeps the gravity set at creation; only the text changes.
			shortToast.setText(info);
		}
		if (longToast != null) 
		{
			longToast.cancel();
		}
		shortToast.show();
	}
	
	/**
	 * 以资源Id方式在界面上显示短时间的消息提示
	 * @param context 上下文环境
	 * @param resid 消息提示内容在res中的资源Id
	 */
	public void showShortToast(final Context context,int resid)
	{
		if (shortToast == null)
		{
			// The resource string is resolved through the stored Context here; later calls pass
			// the id straight to setText.
			shortToast = Toast.makeText(this.context, this.context.getResources()
					.getString(resid), Toast.LENGTH_SHORT);
			int x_offset = shortToast.getXOffset();
			int y_offset = shortToast.getYOffset() + toastYOffset;

			shortToast.setGravity(Gravity.BOTTOM | Gravity.CENTER, x_offset,
					y_offset);
		} 
		else
		{
			shortToast.setText(resid);
		}

		if (longToast != null)
		{
			longToast.cancel();
		}

		shortToast.show();
	}
	
	/**
	 * 以String的形式在界面上显示长时间的消息提示
	 * @param context 上下文环境
	 * @param info 需显示的消息提示内容
	 */
	public void showLongToast(final Context context,String info) 
	{
		if (longToast == null)
		{
			longToast = Toast.makeText(this.context, info, Toast.LENGTH_LONG);
			int x_offset = longToast.getXOffset();
			int y_offset = longToast.getYOffset() + toastYOffset;
			longToast
					.setGravity(Gravity.BOTTOM | Gravity.CENTER, x_offset, y_offset);
		} 
		else 
		{
			longToast.setText(info);
		}
		// Cancelling the short toast lets the long message appear at once instead of after a short
		// one still showing.
		if (shortToast != null) 
		{
			shortToast.cancel();
		}

		longToast.show();
	}

	/**
	 * 以资源Id方式在界面上显示长时间的消息提示
	 * @param context 上下文环境
	 * @param resid 消息提示内容在res中的资源Id
	 */
	public void showLongToast(final Context context,int resid)
	{
		if (longToast == null) 
		{
			longToast = Toast.makeText(this.context, this.context.getResources()
					.getString(resid), Toast.LENGTH_LONG);
			int x_offset = longToast.getXOffset();
			int y_offset = longToast.getYOffset() + toastYOffset;

			longToast.setGravity(Gravity.BOTTOM | Gravity.CENTER, x_offset,
					y_offset);
		} 
		else
		{
			longToast.setText(resid);
		}
		if (shortToast != null)
		{
			shortToast.cancel();
		}

		longToast.show();
	}
}
