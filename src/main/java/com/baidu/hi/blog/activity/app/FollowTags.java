/*
 * Shows the tags the logged-in user follows and falls back to recommended tags when that list is
 * empty. The user can open any tag by tapping it or by typing its name into a search box. Loading
 * runs through message pairs: getNewTags sends 100/1001 and getRecommendTags sends 100/1002 to
 * handleSubMessage. That method fetches JSON and replies with 200/2001 or 200/2002 to
 * handleMainMessage, where the tags are parsed into the shared TagAdapter. Both tapping and
 * searching start an activity for Constant.TAG_INTENT with a "tag_name" extra.
 */
package com.baidu.hi.blog.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ImgNetActivity;
import com.baidu.hi.blog.adapter.TagAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Profile;
import com.baidu.hi.blog.model.Tag;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle.OnLeftClickedListener;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowTags extends ImgNetActivity {

	private TagAdapter adapter;
	private ListView listView;
	private EditText keywordText;
	private Button cleanKeywrod;
	private BlogApplication app;
	private Profile profile;
	private BeautyAppTitle appTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.follow_tags);
		// profile must be set here before initTagView starts the first request, because
		// handleSubMessage builds its URL from profile.user.portrait.
		app = (BlogApplication) BlogApplication.getInstance();
		profile = app.getHostProfile();
		initSearch();
		setAppTitle();
		// Runs last because it fires the first load, which needs the adapter it creates.
		initTagView();
	}

	private void initTagView() {
		listView = (ListView) findViewById(android.R.id.list);
		adapter = new TagAdapter(this, R.layout.tag_item);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are Tag objects added in handleMainMessage, and only the name is passed
				// on.
				Tag tag = (Tag) adapter.getItem(position);
				Intent viewTag = new Intent(Constant.TAG_INTENT);
				viewTag.putExtra("tag_name", tag.name);
				startActivity(viewTag);
			}
		});
		getNewTags();
	}

	private void getNewTags() {
		// Only this first load shows the progress indicator. The 2001 branch of handleMainMessage
		// stops it whether or not the reply parsed.
		startProgress("数据加载中...");
		Message msg = getSubMessage(100);
		msg.arg1 = 1001;
		sendMessageToSub(msg);
	}

	/**
	 * Starts no progress indicator of its own, and its 2002 reply appends to the same adapter as
	 * the followed tags.
	 */
	private void getRecommendTags() {
		Message msg = getSubMessage(100);
		msg.arg1 = 1002;
		sendMessageToSub(msg);
	}

	private void setAppTitle() {
		if (appTitle == null) {
			appTitle = new BeautyAppTitle(this);
		}
		appTitle.installAppTitle();
		appTitle.getAppTitleLeftBtn().setVisibility(View.VISIBLE);
		appTitle.getAppTitleLeftBtn().setBackgroundResource(R.drawable.beauty_btn_menu);
		appTitle.setOnLeftClickedListener(new OnLeftClickedListener() {
			public void onTitleLeftButtonClicked(View leftBtn) {
				finish();
			}
		});

	}

	private void initSearch() {
		keywordText = (EditText) findViewById(R.id.keyword);
		cleanKeywrod = (Button) findViewById(R.id.cleanKeywrod);
		cleanKeywrod.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keywordText.setText("");
				cleanKeywrod.setVisibility(View.INVISIBLE);
			}
		});
		TextWatcher keywordWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setCleanStatus();
			}

			// The clear button is visible only while the trimmed keyword is non-empty, so typing
			// only spaces keeps it hidden.
			private void setCleanStatus() {
				if (keywordText.getText().toString().trim().length() > 0) {
					cleanKeywrod.setVisibility(View.VISIBLE);
				} else {
					cleanKeywrod.setVisibility(View.INVISIBLE);
				}
			}

		};
		keywordText.addTextChangedListener(keywordWatcher);

		TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action opens a tag. The listener returns true for every action,
				// so none is passed on to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String tagName = keywordText.getText().toString().trim();
					if (tagName.length() > 0) {
						Intent viewTag = new Intent(Constant.TAG_INTENT);
						viewTag.putExtra("tag_name", tagName);
						startActivity(viewTag);
					} else {
						Toast.makeText(getApplicationContext(), R.string.keyword_not_null, Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		};
		keywordText.setOnEditorActionListener(actionListener);
	}

	@Override
	public void handleImgMessage(Message msg) {
	}

	@Override
	public void handleSubMessage(Message msg) {
		DroidHttpClient httpClient = app.getHttpClient();
		httpClient.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
		if (msg.what == 100 && msg.arg1 == 1001) {
			// Starts as an empty object rather than null, so after a caught failure the main
			// handler finds no qErrorInfo key and skips parsing instead of failing on null.
			JSONObject result = new JSONObject();
			try {
				// The URL template is filled with the user's portrait value and the current time
				// in milliseconds.
				result = httpClient.getJSON(String.format(Constant.DATA_FOLLOW_TAGS_URL, profile.user.portrait, new Date().getTime()), "utf-8");
				Logger.d("@###sss:" + result.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message mainMsg = getMainMessage(200);
			mainMsg.what = 200;
			mainMsg.arg1 = 2001;
			mainMsg.obj = result;
			sendMessageToMain(mainMsg);
		}
		if (msg.what == 100 && msg.arg1 == 1002) {
			JSONObject result = new JSONObject();
			try {
				result = httpClient.getJSON(Constant.DATA_RECOMMEND_TAGS_URL, "utf-8");
				Logger.d("recommend:" + result.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message mainMsg = getMainMessage(200);
			mainMsg.what = 200;
			mainMsg.arg1 = 2002;
			mainMsg.obj = result;
			sendMessageToMain(mainMsg);
		}

	}

	@Override
	public void handleMainMessage(Message msg) {
		if (msg.what == 200 && msg.arg1 == 2001) {
			JSONObject result = (JSONObject) msg.obj;
			if (result.has("qErrorInfo")) {
				try {
					// The code compares no as the string "0". Any other value skips parsing but
					// still refreshes the list below.
					if (result.getJSONObject("qErrorInfo").getString("no").equals("0")) {
						JSONArray tags = result.getJSONArray("qUserTagList");
						int size = tags.length();
						for (int i = 0; i < size; i++) {
							adapter.add(Tag.parseTag(tags.getJSONObject(i)));
						}
						// For example, {"qErrorInfo":{"no":"0"},"qUserTagList":[]} adds nothing
						// and sends a 100/1002 request for recommended tags.
						if (tags.length() == 0) {
							getRecommendTags();
						}
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Outside the qErrorInfo check, so the indicator stops on failed and malformed replies
			// too.
			stopProgress();
		}
		if (msg.what == 200 && msg.arg1 == 2002) {
			JSONObject result = (JSONObject) msg.obj;
			if (result.has("qErrorInfo")) {
				try {
					if (result.getJSONObject("qErrorInfo").getString("no").equals("0")) {
						// Recommended tags come from qWallList and are appended to the same
						// adapter, then the view_hot_tags toast is shown.
						JSONArray tags = result.getJSONArray("qWallList");
						int size = tags.length();
						for (int i = 0; i < size; i++) {
							adapter.add(Tag.parseTag(tags.getJSONObject(i)));
						}
						Toast.makeText(this, R.string.view_hot_tags, Toast.LENGTH_SHORT).show();
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void handleMessageIntent(Intent data) {

	}

}
