/*
 * Lets the signed-in user repost a blog entry, given by the "cnt_id" extra, with a reason of their
 * own. If the checkbox is ticked, the same text is also posted as a comment, using the "portrait"
 * extra as the host portrait. The title's send button calls submitRepost, which shows progress and
 * sends sub message 1001. handleSubMessage performs the post or posts and replies with 2001,
 * carrying only the repost result. handleMainMessage then stops progress and either shows the
 * server error or confirms success and closes the screen.
 */
package com.baidu.hi.blog.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ImgNetActivity;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Profile;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 转发
 * */
public class Repost extends ImgNetActivity {
	
	private EditText content;
	private CheckBox repostCheck;
	private TextView inputTextNum;
	
	private Profile profile;
	private BlogApplication app;
	
	private String blogId;
	private String portrait;
	private BeautyAppTitle appTitle = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.feed_pub_repost);
		
		blogId = getIntent().getStringExtra("cnt_id");
		portrait = getIntent().getStringExtra("portrait");
		
		app = (BlogApplication) BlogApplication.getInstance();
		// The host profile supplies the bdstoken sent with both posts.
		profile = app.getHostProfile();
		
		setAppTitle();
		initRepost();
	}
	
	private void initRepost() {
		content = (EditText) findViewById(R.id.repostReason);// 转发理由
		repostCheck = (CheckBox) findViewById(R.id.checkbox); // 同时评论
		inputTextNum = (TextView) findViewById(R.id.inputTextNum);// 统计可输入文字个数

		TextWatcher contentWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows the current length against 140 after each edit, for example
				// "12/140".
				inputTextNum.setText(String.format("%1$d/140", s.length()));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		content.addTextChangedListener(contentWatcher);
	}
	
	private void setAppTitle() {
		if (appTitle == null) {
			appTitle = new BeautyAppTitle(this);
		}
		appTitle.installAppTitle();
		appTitle.setAppTitleLeftBtnLabel(R.string.cancel);
		appTitle.setOnLeftClickedListener(new BeautyAppTitle.OnLeftClickedListener() {
			public void onTitleLeftButtonClicked(View view) {
				finish();
			}
		});
		appTitle.setOnRightClickedListener(new BeautyAppTitle.OnRightClickedListener() {
			public void onTitleRightButtonClicked(View view) {
				// An empty reason after trimming is refused only when it would also be posted as a
				// comment. A plain repost may go out with no reason.
				if(repostCheck.isChecked()){
					
					String str = content.getText().toString().trim();
					if (str.length() > 0) {
						submitRepost();
					} else {
						Toast.makeText(getApplicationContext(), R.string.not_null, Toast.LENGTH_SHORT).show();
					}
				}else{
					submitRepost();
				}
			}
		});
		appTitle.setAppTitleRightBtnLabel(R.string.send);
	}
	
	private void submitRepost() {
		// Progress stays up until the 2001 reply calls stopProgress.
		startProgress();
		
		Message msg = this.getSubMessage(100);
		msg.arg1 = 1001;
		// arg2 is 1 when a comment should also be posted, and the worker checks arg2 > 0.
		msg.arg2 = repostCheck.isChecked() ? 1 : 0;
		// The order is reason, entry id, then bdstoken, and handleSubMessage reads the array by
		// these indexes.
		msg.obj = new String[] { content.getText().toString().trim(), blogId, profile.bdsToken };
		
		this.sendMessageToSub(msg);
	}
	
	@Override
	public void handleImgMessage(Message msg) {
	}
	
	@Override
	public void handleSubMessage(Message msg) {
		JSONObject result = null;
		DroidHttpClient client = app.getHttpClient();
		client.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
		
		if (msg.what == 100 && msg.arg1 == 1001) {
			String[] infos = (String[]) msg.obj;
			List<NameValuePair> dataList = new ArrayList<NameValuePair>();
			dataList.add(new BasicNameValuePair("reason", infos[0]));
			dataList.add(new BasicNameValuePair("thread_id_enc", infos[1]));
			dataList.add(new BasicNameValuePair("bdstoken", infos[2]));

			try {
				result = client.postJSON(Constant.SUBMIT_REPOST_URL, dataList, "utf-8");
				Logger.d("@@@@@@:"+result.toString());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// 评论
			if (msg.arg2 > 0) {
				List<NameValuePair> cmtList = new ArrayList<NameValuePair>();
				cmtList.add(new BasicNameValuePair("content", infos[0]));
				cmtList.add(new BasicNameValuePair("thread_id_enc", infos[1]));
				// Empty parent and replyee values make this a top-level comment on the entry
				// rather than a reply.
				cmtList.add(new BasicNameValuePair("parent_id_enc", ""));
				cmtList.add(new BasicNameValuePair("replyee_portrait", ""));
				cmtList.add(new BasicNameValuePair("host_portrait", portrait));
				cmtList.add(new BasicNameValuePair("bdstoken", infos[2]));
				try {
					JSONObject cmtResult = client.postJSON(Constant.SUBMIT_CMT_URL, cmtList, "utf-8");
					Logger.d(cmtResult.toString());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Message main = this.getMainMessage(200);
			main.arg1 = 2001;
			// result is null when the repost post threw, so the main handler only stops progress
			// and shows no message.
			main.obj = result;
			this.sendMessageToMain(main);
		}
	}
	
	@Override
	public void handleMainMessage(Message msg) {
		
		if(msg.what == 200 && msg.arg1 == 2001){
			stopProgress();
			if(msg.obj!=null){
				JSONObject result = (JSONObject) msg.obj;
				try {
					int errno = Integer.parseInt(result.getString("errorNo"));
					// Any positive errorNo shows the server's errorMsg and keeps the screen open.
					// Zero or below counts as success and closes it.
					if (errno > 0) {
						Toast.makeText(this, result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, R.string.repost_success, Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (msg.what == 300 && msg.arg1 == 3001) {
			// A 300/3001 message closes the application's HTTP client.
			app.closeHttpClient();
		}
	}
	
	@Override
	public void handleMessageIntent(Intent intent) {
		
	}
}
