/*
 * Lets the user send a free-text feedback note to a server and closes once the server reports
 * success. The title bar's right button checks the text and calls submitContent. That method packs
 * the text and a token from app settings into a 100/1001 message for handleSubMessage.
 * handleSubMessage builds the POST with device details and hands the JSON reply, or null on
 * failure, back as a 200/2001 message. handleMainMessage then stops the progress indicator and
 * shows either the server's error text or a success toast.
 */
package com.baidu.hi.blog.activity.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.NetActivity;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle.OnLeftClickedListener;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle.OnRightClickedListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends NetActivity{

	private EditText content;
	private BeautyAppTitle appTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.feedback);
		setAppTitle();
		init();
	}
	private void init(){
		content=(EditText)findViewById(R.id.content);
	}
	private void setAppTitle() {
		if (appTitle == null) {
			appTitle = new BeautyAppTitle(this);
		}
		appTitle.installAppTitle();
		appTitle.setAppTitleLeftBtnLabel(R.string.return_back);
		appTitle.setOnLeftClickedListener(new OnLeftClickedListener() {
			public void onTitleLeftButtonClicked(View leftBtn) {
				finish();
			}
		});
		appTitle.setAppTitleRightBtnLabel(R.string.publish);
		appTitle.setOnRightClickedListener(new OnRightClickedListener() {
			public void onTitleRightButtonClicked(View rightBtn) {
				// Trimming first means text of only spaces counts as empty and gets the not-null
				// toast instead of a request.
				if(content.getText().toString().trim().length()>0){
					submitContent();
				}else{
					Toast.makeText(Feedback.this, R.string.not_null, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private void submitContent() {
		Message msg = getSubMessage(100);
		msg.arg1 = 1001;
		// handleSubMessage reads this array by position: index 0 is the trimmed text, index 1 the
		// token.
		msg.obj = new String[]{content.getText().toString().trim(),app.getAppSettings().getBdstoken()};
		sendMessageToSub(msg);
		startProgress();
	}
	@Override
	public void handleMessageIntent(Intent data) {
		
	}
	@Override
	public void handleImgMessage(Message msg) {
		
	}
	@Override
	public void handleSubMessage(Message msg) {
		DroidHttpClient httpClient=app.getHttpClient();
		httpClient.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
		if(msg.what==100){
			if(msg.arg1==1001){
				JSONObject result=null;
				String[] infos=(String[]) msg.obj;
				// Appends the device details after a newline, so "Hi" becomes "Hi\n" followed by
				// the SDK level, model and release fields of Build.
				String content=String.format("%1$s\nAndroid SDK:%2$s,手机型号:%3$s,系统版本号:%4$s", infos[0],Build.VERSION.SDK,Build.MODEL,Build.VERSION.RELEASE);
				List<NameValuePair> dataList = new ArrayList<NameValuePair>();
				dataList.add(new BasicNameValuePair("content", content));
				dataList.add(new BasicNameValuePair("bdstoken", infos[1]));
				try {
					result = httpClient.postJSON(Constant.SUBMIT_FEEDBACK_URL, dataList, "utf-8");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
					// The reply is sent even when a caught exception left result null, so the main
					// side can still stop the progress indicator.
					Message mainMsg=getMainMessage(200);
					mainMsg.arg1=2001;
					mainMsg.obj=result;
					sendMessageToMain(mainMsg);
			}
		}
	}
	@Override
	public void handleMainMessage(Message msg) {
		if(msg.what==200){
			if(msg.arg1==2001){
				stopProgress();
				if(msg.obj!=null){
					JSONObject result=(JSONObject)msg.obj;				
					try {
						// An errorNo above zero shows the server's errorMsg and keeps the screen
						// open, and zero or less counts as success. A non-numeric value is caught
						// below and shows nothing.
						if(Integer.parseInt(result.getString("errorNo"))>0){
							Toast.makeText(Feedback.this, result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(Feedback.this, R.string.submit_feedback_success, Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}				
				}
			}
		}
		if(msg.what==300){
			if(msg.arg1==3001){
				app.closeHttpClient();
			}
		}
	}
}
