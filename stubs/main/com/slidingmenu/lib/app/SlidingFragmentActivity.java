package com.slidingmenu.lib.app;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Small working replacement of the SlidingMenu library's activity (no registry serves it), own code
 * written from its callers: a support FragmentActivity whose content view and behind view (the menu)
 * live in a SlidingMenu. Once created it settles on the content and reports the menu closed.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean slidingActionBar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		if (slidingActionBar && slidingMenu.getParent() != null) {
			// the window's title bar slides with the content: the menu moves up to the decor view
			ViewGroup content = (ViewGroup) slidingMenu.getParent();
			View above = slidingMenu.getContent();
			content.removeView(slidingMenu);
			slidingMenu.setContent(null);
			content.addView(above);
			ViewGroup decor = (ViewGroup) getWindow().getDecorView();
			View decorChild = decor.getChildAt(0);
			decor.removeView(decorChild);
			TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			decorChild.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
			slidingMenu.setContent(decorChild);
			decor.addView(slidingMenu, 0);
		}
		slidingMenu.showAbove();
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		view.setLayoutParams(params);
		slidingMenu.setContent(view);
		attach();
	}

	/**
	 * The menu, shown under the content.
	 */
	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
		attach();
	}

	private void attach() {
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Whether the window's title bar slides with the content (the default) or stays; set it before
	 * onPostCreate.
	 */
	public void setSlidingActionBarEnabled(boolean enabled) {
		slidingActionBar = enabled;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
