/*
 * Shows a grid of preset interest tags, lets the user toggle them, and on the add button runs a
 * chain of requests: post the selected tag names, follow friends by those tags, then fetch and
 * store the profile and open Home. Each network step is a what-100 message handled in
 * handleSubMessage, keyed by arg1 1001 to 1004. Its result comes back as a what-200 message to
 * handleMainMessage, keyed by arg1 2001 to 2004, which updates the views and starts the next step.
 * A separate mark-guided request is sent on creation and repeated a bounded number of times on
 * error.
 */
package com.baidu.hi.blog.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ImgNetActivity;
import com.baidu.hi.blog.adapter.GuideFollowTagAdapter;
import com.baidu.hi.blog.config.AppSettings;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.db.BlogDB;
import com.baidu.hi.blog.model.Profile;
import com.baidu.hi.blog.model.Tag;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideFollowTag extends ImgNetActivity {
	private BlogApplication app;
	private BeautyAppTitle appTitle;
	private Profile profile;
	private BlogDB db;
	private AppSettings appSettings;
	private String portrait;
	private RelativeLayout addButton;
	private ImageView addLoading;
	private GuideFollowTagAdapter adapter;
	private GridView gridView;
	/**
	 * Counts mark-guided replies with a nonzero error number; once it reaches 5 no further retry
	 * is sent.
	 */
	private int marktimes = 0;

	/**
	 * Array order is the grid order: followTags reads adapter positions 0 to length-1, so the
	 * adapter must hold exactly these tags in this order. Only the first two entries pass true
	 * where the rest pass false.
	 */
	private Tag[] defautTags = {
			new Tag("摄影", R.drawable.guide_tag_sy,
					R.drawable.guide_tag_sy_selected, true,0),

			new Tag("旅游", R.drawable.guide_tag_lv,
					R.drawable.guide_tag_lv_selected, true,0),
			new Tag("设计", R.drawable.guide_tag_sj,
					R.drawable.guide_tag_sj_selected, false,0),
			new Tag("体育", R.drawable.guide_tag_ty,
					R.drawable.guide_tag_ty_selected, false,0),
			new Tag("时尚", R.drawable.guide_tag_ss,
					R.drawable.guide_tag_ss_selected, false,0),
			new Tag("美女", R.drawable.guide_tag_mv,
					R.drawable.guide_tag_mv_selected, false,0),
			new Tag("科学",  R.drawable.guide_tag_kx,
					R.drawable.guide_tag_kx_selected, false,0),
			new Tag("搞笑", R.drawable.guide_tag_gx,
					R.drawable.guide_tag_gx_selected, false,0),
			new Tag("美食", R.drawable.guide_tag_ms,
					R.drawable.guide_tag_ms_selected, false,0), };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.guide_followtag);

		this.app = (BlogApplication) BlogApplication.getInstance();
		this.db = app.getDB();
		this.appSettings = app.getAppSettings();
		String from = getIntent().getStringExtra("from");

		// Runs independently of the tag flow; its reply arrives as 2004.
		markGuided();

		initTagView();
		setAppTitle();
	}

	/**
	 * Queues arg1 1004 to the sub handler, which posts the mark-guided request with the token and
	 * version fields.
	 */
	private void markGuided() {
		Message msg = getSubMessage(100);
		msg.arg1 = 1004;
		sendMessageToSub(msg);
	}

	private void setAppTitle() {
		if (appTitle == null) {
			appTitle = new BeautyAppTitle(this);
		}
		appTitle.installAppTitle();
		appTitle.setAppTitleCenterLabel(R.string.guide_followtag_title);
	}

	/**
	 * Queues arg1 1002 with the portrait; the profile reply returns as 2002.
	 */
	private void getUserProfile(String portrait) {
		Message msg = getSubMessage(100);
		msg.arg1 = 1002;
		msg.obj = portrait;
		sendMessageToSub(msg);
	}

	private void initTagView() {
		addButton = (RelativeLayout) findViewById(R.id.addTags_btn);
		addLoading = (ImageView) findViewById(R.id.addTags_loading);
		addLoading.setVisibility(View.INVISIBLE);
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addLoading.setVisibility(View.VISIBLE);
				// Disabling the button keeps a second request chain from starting; the main
				// handler re-enables it after a tag error, a profile parse error, or any friends
				// reply.
				addButton.setEnabled(false);
				followTags();
			}
		});

		gridView = (GridView) findViewById(R.id.defaultTags);

		adapter = new GuideFollowTagAdapter(this,
				R.layout.guide_followtag_item);
		adapter.setGridView(gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tag tag = adapter.getItem(position);
				// Clicking a cell flips its selection; notifyDataSetChanged makes the adapter
				// redraw it.
				if (tag.isSelected) {
					tag.isSelected = false;
				} else {
					tag.isSelected = true;
				}
				adapter.notifyDataSetChanged();
			}
		});

		// Tags are added after the adapter is attached, so the grid fills from these entries.
		for (Tag tag : defautTags) {
			adapter.add(tag);
		}
	}

	/**
	 * Collects the tags still selected when the button is tapped; the list may be empty, which the
	 * sub handler treats as skipping the tag and friend requests.
	 */
	private void followTags() {
		List<Tag> followed = new ArrayList<Tag>();
		for (int i = 0; i < defautTags.length; i++) {
			Tag tag = adapter.getItem(i);
			if (tag.isSelected) {
				followed.add(tag);
			}
		}

		Message msg = getSubMessage(100);
		msg.arg1 = 1001;
		msg.obj = followed;
		sendMessageToSub(msg);
	}

	/**
	 * Queues arg1 1003 with the joined tag string; the reply returns as 2003.
	 */
	private void addFriends(String taglist) {
		Message msg = getSubMessage(100);
		msg.arg1 = 1003;
		msg.obj = taglist;
		sendMessageToSub(msg);
	}

	@Override
	public void handleMessageIntent(Intent intent) {
	}

	@Override
	public void handleSubMessage(Message msg) {
		// The shared client gets this user agent set again on every sub message, before any
		// request below.
		DroidHttpClient client = app.getHttpClient();
		client.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
		if (msg.what == 100 && msg.arg1 == 1001) {
			@SuppressWarnings("unchecked")
			List<Tag> followed = (List<Tag>) msg.obj;
			String taglist = "";

			// With no tag selected, no tag request is sent: the profile is fetched and stored as
			// after adding tags, which leads on to Home.
			if (followed.size() == 0) {
				getUserProfile(appSettings.getPortrait());
			} else {
				JSONObject json = new JSONObject();
				// Set nonzero if the post throws, so a network failure is reported as an error and
				// does not lead on to addFriends.
				int errorNo = 0;
				try {
					for (Tag tag : followed) {
						// Example: with the first two preset tags selected, the loop builds
						// "#摄影#旅游" and substring(1) drops the leading separator, giving "摄影#旅游".
						// The list is non-empty here, so the substring is always valid.
						taglist = taglist + "#" + tag.name;
					}
					taglist = taglist.substring(1);

					// add tags
					List<NameValuePair> dataList = new ArrayList<NameValuePair>();
					dataList.add(new BasicNameValuePair("from", Constant.FROM));
					dataList.add(new BasicNameValuePair("appverson", ""
							+ Helper.getVersionCode(this)));
					dataList.add(new BasicNameValuePair("retype",
							Constant.RETYPE_JSON));
					dataList.add(new BasicNameValuePair("bdstoken",
							appSettings.getBdstoken()));
					dataList.add(new BasicNameValuePair("tagslist", taglist));
					json = client.postJSON(Constant.GUIDE_ADDTAG_URL, dataList,
							"utf-8");

					// The main handler treats 0 as success and any other value as failure.
					errorNo = getErrorNo(json);
				} catch (IOException e) {
					e.printStackTrace();
					errorNo = -1;
				} catch (Exception e) {
					e.printStackTrace();
					errorNo = -1;
				}
				// The joined string goes along in obj so 2001 can pass it to addFriends without
				// rebuilding it.
				Message mainMsg = getSubMessage(200);
				mainMsg.arg1 = 2001;
				mainMsg.arg2 = errorNo;
				mainMsg.obj = taglist;
				sendMessageToMain(mainMsg);
			}
		}

		// On failure an empty object is sent: the main handler saves no profile, clears the
		// loading state, and Home is not opened from here.
		if (msg.what == 100 && msg.arg1 == 1002) {
			String portrait = (String) msg.obj;
			JSONObject json = new JSONObject();
			try {
				json = client.getJSON(
						String.format(Constant.DATA_PROFILE_PORTRAIT_URL,
								portrait), "utf-8");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message mainMsg = getMainMessage(200);
			mainMsg.arg1 = 2002;
			mainMsg.obj = json;
			sendMessageToMain(mainMsg);
		}

		if (msg.what == 100 && msg.arg1 == 1003) {
			// On a failed post the empty object is sent, and the main handler reads its error
			// number through getErrorNo.
			JSONObject json = new JSONObject();
			String taglist = (String) msg.obj;
			try {
				// add friends by tags
				List<NameValuePair> dataList = new ArrayList<NameValuePair>();
				dataList.add(new BasicNameValuePair("from", Constant.FROM));
				dataList.add(new BasicNameValuePair("appverson", ""
						+ Helper.getVersionCode(this)));
				dataList.add(new BasicNameValuePair("retype",
						Constant.RETYPE_JSON));
				dataList.add(new BasicNameValuePair("bdstoken", appSettings
						.getBdstoken()));
				dataList.add(new BasicNameValuePair("tagslist", taglist));
				json = client.postJSON(Constant.GUIDE_ADDFRIENDS_URL, dataList,
						"utf-8");

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message mainMsg = getSubMessage(200);
			mainMsg.arg1 = 2003;
			mainMsg.obj = json;
			sendMessageToMain(mainMsg);
		}

		if (msg.what == 100 && msg.arg1 == 1004) {
			JSONObject json = new JSONObject();
			String obj = (String) msg.obj;
			try {
				// mark the guide as done
				List<NameValuePair> dataList = new ArrayList<NameValuePair>();
				dataList.add(new BasicNameValuePair("from", Constant.FROM));
				dataList.add(new BasicNameValuePair("appverson", ""
						+ Helper.getVersionCode(this)));
				dataList.add(new BasicNameValuePair("retype",
						Constant.RETYPE_JSON));
				dataList.add(new BasicNameValuePair("bdstoken", appSettings
						.getBdstoken()));
				json = client.postJSON(Constant.GUIDE_MARKGUIDED_URL, dataList,
						"utf-8");

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message mainMsg = getSubMessage(200);
			mainMsg.arg1 = 2004;
			mainMsg.obj = json;
			sendMessageToMain(mainMsg);
		}
	}

	@Override
	public void handleMainMessage(Message msg) {
		// Tags were accepted, so the same tag string is used to follow friends.
		if (msg.what == 200 && msg.arg1 == 2001) {
			String taglist = (String) msg.obj;
			int errorNo = msg.arg2;
			if (errorNo == 0) {
				// tag 兴趣 已加。添加好友
				addFriends(taglist);
			} else {
				Toast.makeText(this, R.string.guide_followtag_error,
						Toast.LENGTH_SHORT).show();
				// The loading state is cleared only on error; on success it stays visible while
				// the friends request runs.
				addLoading.setVisibility(View.INVISIBLE);
				addButton.setEnabled(true);
			}
		}

		if (msg.what == 200 && msg.arg1 == 2002) {
			JSONObject json = (JSONObject) msg.obj;
			int arg2 = msg.arg2;
			try {
				// The name lookups run before saveProfile, so a missing qUserInfo key stores
				// nothing. A missing qLoginStatus throws after the profile, URL and portrait are
				// already written, and those writes stay.
				String qingUrl = json.getJSONObject("qUserInfo").getString(
						"qingUrl");
				String portrait = json.getJSONObject("qUserInfo").getString(
						"portrait");
				db.saveProfile(json);
				appSettings.setQurl(qingUrl);
				appSettings.setPortrait(portrait);
				appSettings.setLoginStatus(json.getString("qLoginStatus"));
				Toast.makeText(this, R.string.guide_followtag_success,
						Toast.LENGTH_SHORT).show();

				// Reached only when every lookup above succeeds.
				launchHome();
			} catch (JSONException e) {
				e.printStackTrace();
				addLoading.setVisibility(View.INVISIBLE);
				addButton.setEnabled(true);
			}
		}

		if (msg.what == 200 && msg.arg1 == 2003) {
			JSONObject json = (JSONObject) msg.obj;
			// On success the profile fetch starts, but the loading state is cleared either way, so
			// the button is enabled again while that fetch is still running.
			int errorNo = getErrorNo(json);
			if (errorNo == 0) {
				// 关注好友成功
				getUserProfile(appSettings.getPortrait());
			} else {
				Toast.makeText(this, R.string.guide_followtag_error,
						Toast.LENGTH_SHORT).show();
			}
			addLoading.setVisibility(View.INVISIBLE);
			addButton.setEnabled(true);
		}

		if (msg.what == 200 && msg.arg1 == 2004) {
			JSONObject json = (JSONObject) msg.obj;
			int errorNo = getErrorNo(json);
			// retry marking the guide as done a limited number of times
			if (errorNo != 0) {
				// Trace: each failure runs the increment, so failures one to five (counts 0 to 4)
				// each resend, and the sixth sees 5 and stops. That gives at most six attempts,
				// with marktimes still rising past 5.
				if (marktimes < 5) {
					markGuided();
				}
				marktimes = marktimes + 1;
			}
		}
	}

	@Override
	public void handleImgMessage(Message msg) {
	}

	/**
	 * The running flag is set before Home starts, and Home gets login_success=true; this activity
	 * is not finished here.
	 */
	private void launchHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("login_success", true);
		appSettings.setAppRunning(true);
		startActivity(intent);
	}
}
