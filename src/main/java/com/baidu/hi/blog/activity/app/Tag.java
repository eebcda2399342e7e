/*
 * Shows the feed list for the tag named by the "tag_name" extra, with pull-down refresh, pull-up
 * load-more and a title button to follow or unfollow. Each action is sent with what 100 and an
 * arg1 code (1001 refresh, 1002 more, 1003 follow) to handleSubMessage. That handler makes the
 * HTTP request and sends the JSON back with what 200 and arg1 2001, 2002 or 2003 to
 * handleMainMessage, which updates the list and title. isRecTag, isFollowTag and lastFeedId are
 * shared between the two handlers and feed the next request's URL.
 */
package com.baidu.hi.blog.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ImgNetActivity;
import com.baidu.hi.blog.adapter.FeedAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Feed;
import com.baidu.hi.blog.model.Profile;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag extends ImgNetActivity {

	/**
	 * URL segment chosen by isRecTag in getTagFeedUrl.
	 */
	private static String NEW_FEED = "new";
	private static String REC_FEED = "rec";
	
	private boolean isRecTag = false;		// 是否推荐Tag
	private boolean isFollowTag = false;	// 是否已经订阅该Tag
	/**
	 * Set from qFeedEndId by each successful feed response and put into every following list URL;
	 * 0 until the first response.
	 */
	private int lastFeedId = 0;
	
	private BlogApplication app;
	
	private Profile profile;
	private BeautyAppTitle appTitle;
	private String tagName;
	private PullToRefreshListView listView;
	private FeedAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tag);
		
		this.app = (BlogApplication)BlogApplication.getInstance();
		// The profile supplies the bdsToken that getFollowTagUrl puts into the follow and unfollow
		// URLs.
		this.profile = app.getHostProfile();
		
		tagName = getIntent().getStringExtra("tag_name");
		
		initListView();
		setAppTitle();
	}
	
	private void initListView(){
		listView = (PullToRefreshListView)findViewById(android.R.id.list);
		adapter = new FeedAdapter(this, 0);
		adapter.setListView(listView.getRefreshableView());
		adapter.iniImgLoad(imgLoader, imgHandler);
		
		listView.setAdapter(adapter);
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Date date = new Date();
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
				listView.setLastUpdatedLabel(String.format("最后更新:%1$s", df.format(date)));
				// Pull-down passes false so no progress dialog appears; only the first load in
				// initListView shows one.
				getNewFeeds(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMoreFeeds();
			}
		});
		
		// The first load starts before setAppTitle runs; the title's right button gets its label
		// only when the refresh result arrives.
		getNewFeeds(true);
	}
	
	/**
	 * 初始化导航信息
	 */
	private void setAppTitle(){
		if (appTitle == null){
			appTitle = new BeautyAppTitle(this);
		}
		
		appTitle.installAppTitle();
		appTitle.setAppTitleCenterLabel(tagName);
		appTitle.setAppTitleLeftBtnLabel(R.string.return_back);
		appTitle.setOnLeftClickedListener(new BeautyAppTitle.OnLeftClickedListener(){
			@Override
			public void onTitleLeftButtonClicked(View view) {
				finish();
			}
		});
		
		appTitle.setOnRightClickedListener(new BeautyAppTitle.OnRightClickedListener(){
			@Override
			public void onTitleRightButtonClicked(View view) {
				subscribeTag();
				// The button stays disabled until a 2003 result reaches handleMainMessage, which
				// re-enables it.
				appTitle.setAppTitleRightBtnEnabled(false);
			}
		});
	}
	
	/**
	 * 订阅Tag
	 */
	private void subscribeTag(){
		Message msg = getSubMessage(100);
		msg.arg1 = 1003;
		msg.obj = isFollowTag;
		sendMessageToSub(msg);
	}
	
	private void getNewFeeds(boolean isShowLoading){
		if (isShowLoading){
			startProgress("数据加载中...");
		}

		Message msg = getSubMessage(100);
		msg.arg1 = 1001;
		// The first list item anchors a refresh, because its postedTime goes into the URL; an
		// empty list sends a placeholder with id 0 and postedTime 0.
		if (adapter.getCount() > 0){
			msg.obj = adapter.getItem(0);
		}else{
			Feed feed = new Feed();
			feed.id = 0;
			feed.postedTime = 0;
			msg.obj = feed;
		}
		sendMessageToSub(msg);
	}
	
	private void getMoreFeeds(){
		Message msg = getSubMessage(100);
		msg.arg1 = 1002;
		// On an empty list a Feed with id 0 and postedTime 0 is sent instead of the last item.
		int itemIndex = adapter.getCount() - 1;
		// With zero items itemIndex is -1, which getItem cannot take, hence the placeholder.
		if (adapter.getCount() - 1 < 0){
			Feed feed = new Feed();
			feed.id = 0;
			feed.postedTime = 0;
			msg.obj = feed;
		}else{
			msg.obj = adapter.getItem(itemIndex);
		}
		sendMessageToSub(msg);
	}
	
	@Override
	public void handleImgMessage(Message msg) {
		doDownloadImg(msg);
	}
	
	@Override
	public void handleSubMessage(Message msg) {
		DroidHttpClient client = app.getHttpClient();
		// The user agent is set on the client from the application before every request, so later
		// calls on that client send it too.
		client.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
		Message mainMsg = getMainMessage(200);
		// Fallback result: if a refresh or load-more request throws, this empty object is still
		// sent on, and upFeedToListView treats it as having no feeds.
		JSONObject json = new JSONObject();
		
		// 刷新数据
		if (msg.what == 100 && 
				msg.arg1 == 1001){
			Feed feed = (Feed)msg.obj;
			
			try {
				// 获取Tag状态
				JSONObject jsonTag = client.getJSON(String.format(Constant.DATA_TAG_STATUS_URL, tagName), "utf-8");
				Logger.d("json=" + jsonTag);
				// Tag flags change only when the status response carries qErrorInfo; otherwise
				// they keep their previous values, false on first load. Any qFollowedTag above 0
				// counts as followed.
				if (jsonTag.has("qErrorInfo")){
					isRecTag = jsonTag.getBoolean("qIsRecommend");
					isFollowTag = Integer.parseInt(jsonTag.getString("qFollowedTag")) > 0;
				}
				Logger.d("tag status=" + jsonTag.toString());
				
				// The feed request reads the isRecTag just set above, which is why the status is
				// fetched first.
				json = client.getJSON(getTagFeedUrl(false, isRecTag, feed), "utf-8");
				Logger.d("$%@$*&@&=" + json.toString());
			} catch (JSONException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mainMsg.arg1 = 2001;
			mainMsg.obj = json;
			sendMessageToMain(mainMsg);
		}
		
		// 读取更多
		if (msg.what == 100 && 
				msg.arg1 == 1002){
			Feed feed = (Feed)msg.obj;
			
			try {
				// Load-more reuses isRecTag from the last refresh and sends no status request.
				json = client.getJSON(getTagFeedUrl(true, isRecTag, feed), "utf-8");
			} catch (JSONException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Logger.d("###########=" + json.toString());
			
			mainMsg.arg1 = 2002;
			mainMsg.obj = json;
			sendMessageToMain(mainMsg);
		}
		
		// 订阅tag
		if (msg.what == 100 && 
				msg.arg1 == 1003){
			
			try {
				boolean toFollow = false;
				// The request goes opposite to the current state: follow when not followed,
				// unfollow when followed. isFollowTag itself flips only in handleMainMessage,
				// after errorNo 0.
				if (!isFollowTag){
					toFollow = true;
				}
				json = client.getJSON(getFollowTagUrl(toFollow), "utf-8");
				Logger.d("$#%QQ#@@:" + json.toString());
				// This send is inside the try, so a failed request sends no 2003 message and the
				// button is not re-enabled.
				mainMsg.arg1 = 2003;
				mainMsg.obj = json;
				sendMessageToMain(mainMsg);
			} catch (JSONException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 生成订阅/取消订阅url
	 */
	private String getFollowTagUrl(boolean toFollowTag){
		// Both URL templates take the tag name, then the profile's bdsToken.
		return String.format(toFollowTag? Constant.SUBMIT_FOLLOW_TAG_URL : Constant.SUBMIT_UNFOLLOW_TAG_URL, tagName, profile.bdsToken);
	}
	
	/**
	 * 生成Tag下文章列表的url
	 */
	private String getTagFeedUrl(boolean isNext, boolean isRec, Feed feed){
		// Refresh uses direction 1 and load-more 0. Example: pulling up on a recommended tag gives
		// isNext true and isRec true, so direc 0 and "rec", formatted with lastFeedId, tagName,
		// the anchor feed's postedTime and the current time in milliseconds.
		int direc = isNext? 0: 1;
		String s = isRec? REC_FEED: NEW_FEED;
		
		return String.format(Constant.DATA_TAG_FEED_URL, lastFeedId, tagName, feed.postedTime, s, new Date().getTime(), direc);
	}

	private void setReadMoreStatus(boolean isLoading) {
		if (isLoading){
			adapter.getReadMoreBtn().setText(R.string.feed_on_loading);
			adapter.getReadMoreBtn().setClickable(false);
		}else{
			adapter.getReadMoreBtn().setText(R.string.click_read_more);
			adapter.getReadMoreBtn().setClickable(true);
		}
	}	

	@Override
	public void handleMainMessage(Message msg) {
		// 图片列表浏览功能
		if (msg.what == 200 &&
				msg.arg1 == 1003){
			// Image results share this handler, with arg1 1003 under what 200, and go to
			// imgLoader.
			imgLoader.setNetImage(msg);
		}
		
		// 刷新状态
		if (msg.what == 200 &&
				msg.arg1 == 2001){
			JSONObject json = (JSONObject)msg.obj;
			upFeedToListView(json, true);
			// The right button's label is set from the isFollowTag fetched during this refresh,
			// then the list jumps to the top and the pull animation ends.
			if (isFollowTag){
				appTitle.setAppTitleRightBtnLabel(R.string.unfollow);
			}else{
				appTitle.setAppTitleRightBtnLabel(R.string.follow);
			}
			appTitle.setAppTitleRightBtnEnabled(true);
			
			stopProgress();
			listView.getRefreshableView().setSelection(0);
			listView.onRefreshComplete();
		}
		
		// 读取更多状态
		if (msg.what == 200 &&
				msg.arg1 == 2002){
			JSONObject json = (JSONObject)msg.obj;
			upFeedToListView(json, false);
			listView.onRefreshComplete();
		}
		
		// 订阅状态
		if (msg.what == 200 &&
				msg.arg1 == 2003){
			JSONObject json = (JSONObject)msg.obj;
			// A response without errorNo leaves the follow state unchanged, but the button is
			// still re-enabled below; errorMsg is shown for both success and error codes.
			if (json.has("errorNo")){
				try {
					int errorNo = Integer.parseInt(json.getString("errorNo"));
					if (errorNo == 0){
						isFollowTag = !isFollowTag;
						
						appTitle.setAppTitleRightBtnLabel(isFollowTag? R.string.unfollow : R.string.follow);
					}
					Toast.makeText(this, json.getString("errorMsg"), Toast.LENGTH_SHORT).show();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			appTitle.setAppTitleRightBtnEnabled(true);
		}
	}
	
	/**
	 * 刷新读取feed到列表中
	 */
	private void upFeedToListView(JSONObject json, boolean isNew){
		
		// A response without qErrorInfo, including the empty fallback object, ends in a toast: "no
		// more" when the list already has items, "no feeds" otherwise.
		if (json.has("qErrorInfo")){
			try {
				JSONObject jsonError = json.getJSONObject("qErrorInfo");
				
				if (jsonError.getString("no").equals("0")){
					// lastFeedId is updated before the list is parsed, so a later parse error
					// still leaves the new id in place.
					lastFeedId = json.getInt("qFeedEndId");
					
					// 处理qFeedListData
					JSONObject jsonFeed = json.getJSONObject("qFeedListData");
					ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
					// qFeedListData is an object whose values are the feeds; keys are collected in
					// iteration order, then sorted with Helper.DateComparator.
					Iterator<String> iterator = jsonFeed.keys();  
			        while(iterator.hasNext()){  
			        	String key = iterator.next();  
			            JSONObject value = jsonFeed.getJSONObject(key);  
			            arrayList.add(value);
			        }  
			        JSONObject[] jsonList = new JSONObject[]{};
			        jsonList = arrayList.toArray(jsonList);
			        Arrays.sort(jsonList, new Helper.DateComparator());
			        
			        // 刷新列表
			        if (isNew){
			        	// Inserting at 0 from the last sorted element backwards keeps the sorted
			        	// order at the top: sorted [A, B, C] inserts C, then B, then A, giving A,
			        	// B, C before the old items.
			        	for(int i = jsonList.length - 1; i >= 0; i--){
			        		adapter.insert(Feed.parseFeed(jsonList[i]), 0);
			        	}
			        }else{
			        	// Load-more appends in sorted order after the existing items.
			        	for(JSONObject item : jsonList){
			        		adapter.add(Feed.parseFeed(item));
			        	}
			        }
				}else{
					// A non-zero "no" shows the server's msg and leaves the list and lastFeedId
					// unchanged.
					Toast.makeText(this, jsonError.getString("msg"), Toast.LENGTH_SHORT).show(); 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			if (adapter.getCount() > 0){
				Toast.makeText(this, R.string.has_nomore_tag_feeds, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, R.string.has_no_tag_feeds, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void handleMessageIntent(Intent intent) {
		
	}
}
