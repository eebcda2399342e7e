/*
 * Collects a nickname, allows it to be submitted only while it passes a validity check, and posts
 * it to the activation endpoint. A click on the button sends a sub message (what 100, arg1 1001).
 * handleSubMessage performs the HTTP POST and hands the JSON reply back as a main message (what
 * 200, arg1 2001). handleMainMessage then either saves the returned profile settings and opens the
 * follow-tag guide, or shows an error text. The text watcher strips spaces as they are typed and
 * keeps the button state in step with the field.
 */
package com.baidu.hi.blog.activity.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ImgNetActivity;
import com.baidu.hi.blog.config.AppSettings;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;
import com.baidu.sapi2.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivateActivity extends ImgNetActivity implements TextWatcher{
	
	private BeautyAppTitle appTitle;
	private RelativeLayout mActivateBtn;
	private EditText mNickNameTxt;
	private LinearLayout mErrorWrapper;
	private TextView mErrorTxt;
	private ImageView mLoading;
	
	/**
	 * Application settings: they supply the token sent with the request and receive portrait, qurl
	 * and nickname on success.
	 */
	private AppSettings appSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activate);
		
		appSettings = app.getAppSettings();
		
		mActivateBtn = (RelativeLayout)findViewById(R.id.activate_btn);
		// Stays disabled until checkBtnEnable accepts the nickname, so an empty field cannot be
		// submitted.
		mActivateBtn.setEnabled(false);
		mNickNameTxt = (EditText)findViewById(R.id.nickname_txt);
		mNickNameTxt.addTextChangedListener(this);
		mErrorWrapper = (LinearLayout)findViewById(R.id.nickname_tip);
		// INVISIBLE, not GONE: the tip keeps its space, so the layout does not jump when an error
		// appears.
		mErrorWrapper.setVisibility(View.INVISIBLE);
		mErrorTxt = (TextView)findViewById(R.id.nickname_error_text);
		mLoading = (ImageView)findViewById(R.id.nickname_loading);
		mLoading.setVisibility(View.INVISIBLE);

		setAppTitle();

		mActivateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mLoading.setVisibility(View.VISIBLE);
				// Disabled while the request runs so a second tap cannot send a duplicate post;
				// handleMainMessage enables it again and hides the spinner whatever the outcome.
				mActivateBtn.setEnabled(false);
				Message msg = getSubMessage(100);
				msg.arg1 = 1001;
				sendMessageToSub(msg);
			}
		});
		
		// Opens the soft keyboard on the nickname field 200 ms later instead of at once.
		setSoftInputVisible(true,200);
	}

	@Override
	public void handleMessageIntent(Intent intent) {
		
	}
	
	@Override
	public void handleImgMessage(Message msg) {
		
	}

	@Override
	public void handleSubMessage(Message msg) {
		DroidHttpClient client = app.getHttpClient();
		client.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
		Message mainMsg = getMainMessage(200);
		JSONObject res = new JSONObject();
		if(msg.what==100 && msg.arg1==1001){
			try {
				List<NameValuePair> dataList = new ArrayList<NameValuePair>();
				dataList.add(new BasicNameValuePair("from",Constant.FROM));
			    dataList.add(new BasicNameValuePair("appverson", String.valueOf(Helper.getVersionCode(this))));
				// The value is read at send time, after the watcher has already removed any
				// spaces.
				dataList.add(new BasicNameValuePair("nickname", mNickNameTxt.getText().toString()));
				dataList.add(new BasicNameValuePair("retype", Constant.RETYPE_JSON));
				dataList.add(new BasicNameValuePair("bdstoken", appSettings.getBdstoken()));
				res = client.postJSON(Constant.GUIDE_ACTIVATE_URL,dataList, "utf-8"); 
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
                e.printStackTrace();
            }
			// Both catches fall through, so a reply still goes to the main side when the post
			// fails, carrying the empty object created above.
			mainMsg.arg1 = 2001;
			mainMsg.obj = res;
			sendMessageToMain(mainMsg);
		}
	
		
	}

	@Override
	public void handleMainMessage(Message msg) {
		if(msg.what == 200 && msg.arg1==2001){
			JSONObject res = (JSONObject)msg.obj;
			try {
				int errorNo = this.getErrorNo(res);
				
				// On success the data object must hold portrait, qurl and nickname; if any is
				// missing, JSONException sends control to the generic error text below.
				if( errorNo == 0 ){
					JSONObject str = res.getJSONObject("data");
					
					String portrait = str.getString("portrait");
					String qurl = str.getString("qurl");
					String nickname = str.getString("nickname");
					appSettings.setPortrait(portrait);
					appSettings.setQurl(qurl);
					appSettings.setNickname(nickname);
					
					mErrorWrapper.setVisibility(View.INVISIBLE);
					Intent intent = new Intent("com.baidu.hi.blog.app.GUIDEFOLLOWTAG");
					intent.putExtra("from", "activate");
					startActivity(intent);
					
				}else{
					// On failure the text from qErrorInfo.msg is shown as is under the field.
					JSONObject errJson = res.getJSONObject("qErrorInfo");
					String errStr = errJson.getString("msg");
					mErrorWrapper.setVisibility(View.VISIBLE);
					mErrorTxt.setText(errStr);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				mErrorWrapper.setVisibility(View.VISIBLE);
				mErrorTxt.setText("系统异常，请重试");
			}
			mLoading.setVisibility(View.INVISIBLE);
			mActivateBtn.setEnabled(true);
		}
	}
	
    private void setAppTitle() {
        if (appTitle == null) {
            appTitle = new BeautyAppTitle(this);
        }
        appTitle.installAppTitle();
        appTitle.setAppTitleLeftBtnLabel(R.string.back);
        appTitle.setAppTitleCenterLabel(R.string.guide_nickname_title);
        appTitle.setOnLeftClickedListener(new BeautyAppTitle.OnLeftClickedListener() {
			
			@Override
			public void onTitleLeftButtonClicked(View btn) {
				ActivateActivity.this.finish();
			}
		});
    }

	@Override
	public void afterTextChanged(Editable s) {
		// Only events for the nickname field's own Editable are handled here.
		if(s==mNickNameTxt.getEditableText()){
			// setText inside kickWhiteSpace fires this callback again; the nested pass finds no
			// space, so it makes no further setText and the recursion stops after one level.
			kickWhiteSpace(mNickNameTxt, s);
			checkBtnEnable();
		}		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Removes every space and places the cursor one position left of where it was, clamped to the
	 * new length. Example: "a b" with the cursor at 3 becomes "ab", and the cursor goes to min(2,
	 * 2) = 2. With the cursor at 0 or 1, the position is left to whatever setText does.
	 */
	private void kickWhiteSpace(EditText editText ,Editable s){
		String str = s!=null?s.toString():"";
		if(str.contains(" ")){
			int location = editText.getSelectionStart();
			String resultString = str.replace(" ", "");
			editText.setText(resultString);
			if(location>1){
				// several spaces may have been removed at once, keep the cursor inside the text
				editText.setSelection(Math.min(location-1, resultString.length()));
			}
		}		
	}
	
	/**
	 * The nickname rule is whatever Utils.isValid decides; this method only mirrors that answer in
	 * the button's enabled state.
	 */
	private void checkBtnEnable(){
		String nickName = mNickNameTxt.getEditableText().toString();
		if(Utils.isValid(nickName)){
			mActivateBtn.setEnabled(true);
		}else{
			mActivateBtn.setEnabled(false);
		}
	}
	
	/**
	 * Shows or hides the keyboard for the nickname field, at once when delay is 0 or less,
	 * otherwise through a Handler post after delay milliseconds. This class only calls it with
	 * visible set to true.
	 */
	private void setSoftInputVisible(boolean visible,int delay){
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(visible){
			if(delay>0){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						imm.showSoftInput(mNickNameTxt, 0);
					}
				},delay);
			}else{
				imm.showSoftInput(mNickNameTxt, 0);
			}
			
		}else{
			if(delay>0){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						imm.hideSoftInputFromWindow(mNickNameTxt.getWindowToken(), 0);
					}
				},delay);
			}else{
				imm.hideSoftInputFromWindow(mNickNameTxt.getWindowToken(), 0);
			}
			
		}
	}
	
}
