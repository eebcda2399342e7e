/*
 * Builds a horizontal strip of at least two inflated text buttons that behave as a single-choice
 * group. Each button keeps its position as its tag. A click on an unselected button passes that
 * tag to setCheckedButton, which selects that child, clears the others and notifies the registered
 * listener.
 */
package com.baidu.hi.blog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.log.Logger;

/**
 * 组合button <br>
 * 
 *
 */
public final class ButtonGroup extends LinearLayout {

	protected OnButtonCheckedListener onBtnCheckedListener; // button 选中事件监听

	/**
	 * 构造函数
	 * 
	 * @param context Context
	 */
	public ButtonGroup(Context context) {
		// This constructor adds no buttons, so addButtons must run before setTitle or
		// setCheckedButton have anything to act on.
		super(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public ButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attribute is read without a namespace, so it must appear as a bare buttonNumber in
		// XML. Without it, two buttons are built.
		int buttonNumber = attrs.getAttributeIntValue(null, "buttonNumber", 2);
		addButtons(context, buttonNumber);
	}

	/**
	 * 构造函数
	 * 
	 * @param context Context
	 * @param buttonNumber button个数
	 */
	public ButtonGroup(Context context, int buttonNumber) {
		super(context);

		addButtons(context, buttonNumber);
	}

	/**
	 * 添加button
	 * 
	 * @param context Context
	 * @param btnNumber button个数
	 */
	public void addButtons(Context context, int btnNumber) {
	    setBackgroundResource(R.drawable.beauty_ic_btn_group_single);

		// 保证buttonNumber最小值为2
		int buttonNumber = btnNumber < 2 ? 2 : btnNumber;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With four buttons the loop inflates left, middle, middle, right. Because the count is at
		// least two, both end layouts are always used.
		for (int i = 0; i < buttonNumber; i++) {
			TextView button = new TextView(context);

			if (i == 0) { // 第一个button
				button = (TextView) inflater.inflate(R.layout.beauty_btn_group_left, this, false);
			} else if (i == buttonNumber - 1) { // 最后一个button
				button = (TextView) inflater.inflate(R.layout.beauty_btn_group_right, this, false);
			} else { // 中间的button
				button = (TextView) inflater.inflate(R.layout.beauty_btn_group_middle, this, false);
			}

			// The click handler reads this Integer tag back as the index to select.
			button.setTag(i);

			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clicks on the button that is already selected are ignored, so the listener
					// does not fire again for the same choice.
					if (!view.isSelected()) {
						setCheckedButton((Integer) view.getTag());
					}
					Logger.d("button=" + view.getTag());
				}
			});

            addView(button, i);
        }
    }

    /**
     * Every padding request is dropped, including one from the background drawable, so the group
     * never has padding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
    }

	/**
	 * 根据index设置button显示的title <br>
	 * 
	 * @param index index < button数量
	 * @param title title
	 * @return 是否找到对应的button
	 */
	public boolean setTitle(int index, String title) {
		int btnNumber = getChildCount();

		boolean result = false;
		// An index at or past the child count returns false and changes no view.
		if (index < btnNumber) {
			((TextView) getChildAt(index)).setText(title);
			result = true;
		}

		return result;
	}

	/**
	 * 设置选中的button <br>
	 * 
	 * @param index index < button数量
	 */
	public void setCheckedButton(int index) {
		int btnNumber = getChildCount();

		for (int i = 0; i < btnNumber; i++) {
			// An index outside the children clears every button and calls no listener. A direct
			// call with the already selected index fires the listener again.
			if (index == i) {
				getChildAt(i).setSelected(true);

				if (onBtnCheckedListener != null) {
					onBtnCheckedListener.onButtonChecked(index);
				}
			} else {
				getChildAt(i).setSelected(false);
			}
		}
	}

	/**
	 * 设置button选中监听器 <br>
	 * 
	 * @param onBtnCheckedListener OnButtonCheckedListener
	 */
	public void setOnButtonCheckedListener(OnButtonCheckedListener onBtnCheckedListener) {
		this.onBtnCheckedListener = onBtnCheckedListener;
	}

	/**
	 * 选中button事件监听器 <br>
	 * 
	 * 
	 */
	public interface OnButtonCheckedListener {

		/**
		 * button选中事件 <br>
		 * 
		 * @param index 当前选中的index
		 */
		void onButtonChecked(int index);
	}
}
