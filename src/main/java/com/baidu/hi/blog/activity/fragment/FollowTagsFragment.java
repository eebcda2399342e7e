/*
 * Shows the host user's subscribed tags, falls back to recommended tags when there are none, and
 * offers a keyword box that opens a tag by name. loadContent wires the search box and the list,
 * then posts a sub message with what 100 and arg1 1001. handleSubMessage fetches JSON for it and
 * posts the result back as what 200 with arg1 2001; a request with arg1 1002 fetches the
 * recommended list and replies with 2002. handleMainMessage adds the parsed tags to the one shared
 * adapter, sets the title and hides the loading view. Tag rows and the search action both start
 * TAG_INTENT with a tag_name extra.
 */
package com.baidu.hi.blog.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.adapter.TagAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Profile;
import com.baidu.hi.blog.model.Tag;
import com.baidu.hi.blog.net.DroidHttpClient;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowTagsFragment extends BaseFragment {

	private EditText keywordText;
	
	private Button cleanKeywrod;
	
	private Profile profile;
	
	private ListView listView;
	
	private TagAdapter adapter;
	
	private View followTagsView;
	
	@Override
	protected View setMainView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the view is kept because the list and search box are looked up
		// in it later.
		followTagsView = inflater.inflate(R.layout.fragment_follow_tags, null);
		return followTagsView;
	}

	@Override
	public void loadContent() {
		// The profile is read again on each load; its user's portrait goes into the
		// subscribed-tags URL.
		profile = app.getHostProfile();
		
		initSearch();
		
		initTagView();
	}

	private void initTagView() {
		listView = (ListView) followTagsView.findViewById(android.R.id.list);
		adapter = new TagAdapter(activity, R.layout.tag_item);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tag tag = (Tag) adapter.getItem(position);
				Intent intent = new Intent(Constant.TAG_INTENT);
				intent.putExtra("tag_name", tag.name);
				startActivity(intent);
			}
		});
		
		// Runs last, after the adapter is attached, so the reply always has an adapter to fill.
		getNewTags();
	}
	
	private void getNewTags() {
		// handleSubMessage matches this request on what 100 and arg1 1001.
		Message msg = activityHelper.getSubMessage(100);
		msg.arg1 = 1001;
		activityHelper.sendMessageToSub(msg);
	}
	
	private void getRecommendTags() {
		Message msg = activityHelper.getSubMessage(100);
		msg.arg1 = 1002;
		activityHelper.sendMessageToSub(msg);
	}
	
	private void initSearch() {
		keywordText = (EditText)followTagsView.findViewById(R.id.keyword);
		cleanKeywrod = (Button)followTagsView.findViewById(R.id.cleanKeywrod);
		
		cleanKeywrod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keywordText.setText("");
				cleanKeywrod.setVisibility(View.INVISIBLE);
			}
		});
		
		// The clear button follows the trimmed text: for "  " it stays hidden, and for " ab" it
		// shows.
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
			
			private void setCleanStatus() {
				if (keywordText.getText().toString().trim().length() > 0) {
					cleanKeywrod.setVisibility(View.VISIBLE);
				} else {
					cleanKeywrod.setVisibility(View.INVISIBLE);
				}
			}
		};
		
		keywordText.addTextChangedListener(keywordWatcher);
			
		// 绑定回车键
		TextView.OnEditorActionListener actionListener =  new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search IME action opens a tag. The text is trimmed first, so "  java "
				// opens the tag "java", and blank input shows a toast instead.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String tagName = keywordText.getText().toString().trim();
					if (tagName.length() > 0 ) {
						Intent intent = new Intent(Constant.TAG_INTENT);
						intent.putExtra("tag_name", tagName);
	   					startActivity(intent);
					} else {
			    		Toast.makeText(activity.getApplicationContext(), R.string.keyword_not_null, Toast.LENGTH_SHORT).show();
					}
				}
				// Returning true consumes every editor action, not only the search action.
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
		DroidHttpClient client = app.getHttpClient();
		// The user agent is set on the application's shared client before each request.
		client.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");

		if (msg.what == 100 && msg.arg1 == 1001) {
			// If the fetch throws, json stays an empty object; the reply is still sent, so the
			// loading view is always hidden.
			JSONObject json = new JSONObject();
			try {
				// The current time in milliseconds is appended, so each request URL differs.
				json = client.getJSON(String.format(Constant.DATA_FOLLOW_TAGS_URL, profile.user.portrait, (new Date().getTime())), "utf-8");
				Logger.d("@###sss:" + json.toString());
			
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message mainMsg = activityHelper.getMainMessage(200);
			mainMsg.what = 200;
			mainMsg.arg1 = 2001;
			mainMsg.obj = json;
			activityHelper.sendMessageToMain(mainMsg);
		}
		
		if (msg.what == 100 && msg.arg1 == 1002) {
			JSONObject json = new JSONObject();
			try {
				json = client.getJSON(Constant.DATA_RECOMMEND_TAGS_URL, "utf-8");
				Logger.d("recommend:" + json.toString());
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message mainMsg = activityHelper.getMainMessage(200);
			mainMsg.what = 200;
			mainMsg.arg1 = 2002;
			mainMsg.obj = json;
			activityHelper.sendMessageToMain(mainMsg);
		}
	} 

	@Override
	public void handleMainMessage(Message msg) {
		if (msg.what == 200 && msg.arg1 == 2001) {
			JSONObject json = (JSONObject)msg.obj;
			// A reply without qErrorInfo, such as the empty object from a failed fetch, adds
			// nothing but still hides the loading view.
			if (json.has("qErrorInfo")) {
				try {
					// Tags are added only when qErrorInfo.no reads "0"; the list is then refreshed
					// either way.
					if (json.getJSONObject("qErrorInfo").getString("no").equals("0")) {
						JSONArray jsonArray = json.getJSONArray("qUserTagList");
						for(int i = 0, j = jsonArray.length(); i < j; i++) {
							adapter.add(Tag.parseTag(jsonArray.getJSONObject(i)));
						}
						// With no subscribed tags, the title switches to its second label and
						// recommended tags are requested. The loading view is hidden now, and the
						// 2002 reply adds the recommended tags to the same adapter. For example,
						// three subscribed tags add three rows and set the other title.
						if (jsonArray.length() == 0) {
							setAppTitleCenter("\u6807\u7b7e\u63a8\u8350");
							getRecommendTags();
						} else {
							setAppTitleCenter("\u8ba2\u9605\u7684\u6807\u7b7e");
						}
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			hideLoading();
		}
		
		if (msg.what == 200 && msg.arg1 == 2002) {
			JSONObject json = (JSONObject)msg.obj;
			if (json.has("qErrorInfo")) {
				try {
					if (json.getJSONObject("qErrorInfo").getString("no").equals("0")) {
						// Recommended tags come from qWallList, while subscribed tags come from
						// qUserTagList.
						JSONArray jsonArray = json.getJSONArray("qWallList");
						for(int i = 0, j = jsonArray.length(); i < j; i++) {
							adapter.add(Tag.parseTag(jsonArray.getJSONObject(i)));
						}
						Toast.makeText(activity, R.string.view_hot_tags, Toast.LENGTH_SHORT).show();
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			hideLoading();
		}
	}

	@Override
	public void handleMessageIntent(Intent intent) {
	}

}
