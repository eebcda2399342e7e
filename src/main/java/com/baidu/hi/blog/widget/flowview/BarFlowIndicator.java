package com.baidu.hi.blog.widget.flowview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.hi.blog.R;

/**
 * FlowView的条形指示器: the whole width stands for all the pages, and a bar of one page's share
 * follows the flow's scroll. Attributes of the BarFlowIndicator styleable: barColor and
 * backgroundColor.
 */
public class BarFlowIndicator extends View implements IFlowIndicator {

	private final Paint barPaint = new Paint();
	private final Paint backgroundPaint = new Paint();
	private FlowView flowView;
	private int currentScroll;

	public BarFlowIndicator(Context context) {
		this(context, null);
	}

	public BarFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BarFlowIndicator);
		barPaint.setColor(a.getColor(R.styleable.BarFlowIndicator_barColor, 0xFF3D8FD8));
		backgroundPaint.setColor(a.getColor(R.styleable.BarFlowIndicator_backgroundColor, 0xFFD6D6D6));
		a.recycle();
	}

	@Override
	public void setFlowView(FlowView view) {
		flowView = view;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		invalidate();
	}

	@Override
	public void onStartSwitch(View view, int position, int direction) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = flowView == null ? 0 : flowView.getViewsCount();
		canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
		if (count == 0) {
			return;
		}
		float barWidth = (float) getWidth() / count;
		int pageWidth = flowView.getWidth();
		float left = pageWidth == 0 ? 0 : barWidth * currentScroll / pageWidth;
		canvas.drawRect(left, 0, left + barWidth, getHeight(), barPaint);
	}
}
