/*
 * Runs the first-launch walkthrough: four guide images in a swipeable flow with a dot indicator,
 * plus login and register buttons that appear only on the last image. Either button clears the
 * guide flag in AppSettings, opens its screen and finishes this activity.
 */
package com.baidu.hi.blog.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.NetActivity;
import com.baidu.hi.blog.adapter.FlowGuideAdapter;
import com.baidu.hi.blog.config.AppSettings;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.widget.flowview.CircleFlowIndicator;
import com.baidu.hi.blog.widget.flowview.FlowView;

import java.util.ArrayList;

public class Guide extends NetActivity {

	private BlogApplication app;
	private AppSettings appSettings;
	private CircleFlowIndicator guideIndicator;
	private LinearLayout loginWrapper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BlogApplication)BlogApplication.getInstance();
		appSettings=app.getAppSettings();
		setContentView(R.layout.guide);
		loginWrapper=(LinearLayout)findViewById(R.id.loginWraper);
		// Hidden until the user reaches the last page, where onSwitched shows it.
		loginWrapper.setVisibility(View.INVISIBLE);
		init();
	}

	private void init() {	
		FlowView guideFlowView=(FlowView)findViewById(R.id.photoFlow);
		guideFlowView.setOnViewSwitchListener(new FlowView.ViewSwitchListener(){

			@Override
			public void onSwitched(View view, int position) {
				// Position 3 is the fourth and last of the photos added below. Adding or removing
				// a page means changing this index and the one in onStartSwitch.
				if(position!=3){
					loginWrapper.setVisibility(View.INVISIBLE);
					guideIndicator.setVisibility(View.VISIBLE);
				}else{
					loginWrapper.setVisibility(View.VISIBLE);
					// GONE rather than INVISIBLE lets the indicator give up its layout space while
					// the login bar shows.
					guideIndicator.setVisibility(View.GONE);
				}
			}

			@Override
			public void onStartSwitch(View view, int position,int direction) {
				// Starting to leave the last page with direction 0 hides the login bar again
				// before the switch completes.
				if(position==3&&direction==0){
					loginWrapper.setVisibility(View.INVISIBLE);
					guideIndicator.setVisibility(View.VISIBLE);
				}
			}
		});
		// The listener above reads this field only when it fires, so it must be assigned before
		// the first switch callback.
		guideIndicator = (CircleFlowIndicator)findViewById(R.id.photoIndicator);
		ArrayList<Integer> photos=new ArrayList<Integer>();
		photos.add(R.drawable.guide1);
		photos.add(R.drawable.guide2);
		photos.add(R.drawable.guide3);
		photos.add(R.drawable.guide4);
		final FlowGuideAdapter guideAdapter=new FlowGuideAdapter(this,photos);
		guideFlowView.setAdapter(guideAdapter);
		guideFlowView.setFlowIndicator(guideIndicator);
		Button loginBtn=(Button)findViewById(R.id.loginBtn);
		Button registBtn=(Button)findViewById(R.id.registBtn);
		loginBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Constant.LOGIN_INTENT);
				appSettings.setGuideState(false);
				startActivity(intent);
				// Finishing here means pressing back from the login screen does not return to the
				// guide.
				Guide.this.finish();				
			}
		});
		registBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Constant.REGIST_INTENT);
				appSettings.setGuideState(false);
				startActivity(intent);
				Guide.this.finish();
			}
		});
	}

	@Override
	public void handleMessageIntent(Intent data) {
		
	}
	@Override
	public void handleSubMessage(Message msg) {
		
	}
	@Override
	public void handleMainMessage(Message msg) {
		
	}
	@Override
	public void handleImgMessage(Message msg) {
		
	}
}
