/*
 * Home screen of the blog client: a pull-to-refresh feed list, a left slide menu with the user's
 * profile and navigation, a right slide menu with follower and fan lists, and an animated publish
 * button. Data work is split across two handlers. Requests are built with getSubMessage(100) and
 * carry an arg1 code (1001 new feeds, 1003 older feeds from the network, 1004 friends, 1005
 * upgrade download). handleSubMessage does the HTTP and database work and answers with
 * getMainMessage(200) and a matching 200x code. handleMainMessage reads the local database and
 * updates adapters, views and dialogs. Feeds are saved to BlogDB first and only then read back
 * into the adapter.
 */
package com.baidu.hi.blog.activity.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.SlideMenuActivity;
import com.baidu.hi.blog.adapter.FeedAdapter;
import com.baidu.hi.blog.adapter.FriendAdapter;
import com.baidu.hi.blog.config.AppSettings;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.db.BlogDB;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Feed;
import com.baidu.hi.blog.model.Friend;
import com.baidu.hi.blog.model.Profile;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.utils.AppUpgrade;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.hi.blog.widget.anipub.AnimPubModel;
import com.baidu.hi.blog.widget.anipub.AnimPublishView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends SlideMenuActivity implements AnimPublishView.AnimPubViewCallback {

	private BlogApplication app = null;
	private BlogDB db = null;
	private FeedAdapter adapter = null;
	private FriendAdapter fansAdapter = null; // 粉丝
	private FriendAdapter followerAdapter = null; // 关注列表
	private PullToRefreshListView listView = null;
	private ListView fansListView = null;
	private ListView followerListView = null;
	private LayoutInflater inflater = null;
	private ProgressDialog progress = null;
	private Profile profile = null;
	
	private AnimPublishView pubView = null;
	private Button leftMenuBtn = null;
	private Button rightMenuBtn = null;

	private TextView msgNumView = null;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; a second back press
	 * within 4000 ms of it quits the app.
	 */
	private long mExitTime = 0;
	/**
	 * Id of the oldest feed for which a network fetch of older feeds was last requested; it stops
	 * repeated requests for the same feed and is reset to 0 when that fetch fails.
	 */
	private long lastFeedId = 0;

	private View leftMenuView = null; // 左边滑动菜单
	private View rightMenuView = null;
	private View transpView = null;
	private LinearLayout fansView = null; // 切换显示粉丝视图
	private LinearLayout followerView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		inflater = LayoutInflater.from(this);
		setContentView(inflater.inflate(R.layout.home, null));
		setSlideMenuView(R.layout.main_slide_home, null);
		super.onCreate(savedInstanceState);
		app = (BlogApplication) BlogApplication.getInstance();
		db = app.getDB();
		profile = app.getHostProfile();
		// Without a logged-in host profile the activity ends before init(), so every view field
		// stays null and no handler work is started.
		if (!app.checkLogin() || profile == null) {
			app.checkLogin(true);
			finish();
		} else {
			init();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		setLeftSlideBtn();
		setRightSlideBtn();
		transpView = findViewById(R.id.transparentView);
		// Any touch that starts on the transparent overlay closes an open publish menu; returning
		// false lets the touch continue to the views below.
		transpView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (pubView.isOpen()) {
						pubView.close();
					}
					break;
				}
				return false;
			}
		});
		leftMenuView = findViewById(R.id.leftMenu);
		rightMenuView = findViewById(R.id.rightMenu);

		initListView();
		initLeftView();
		initRightView();
		initService();
		initGuide();
	}

	private void initGuide() {
		AppSettings settings = app.getAppSettings();
		// On first run, two full-screen guide overlays are shown one after the other, and the
		// publish menu is built only when the first one is tapped; until then pubView stays null.
		if (settings.getGuideState()) {
			final RelativeLayout mainHomeView = (RelativeLayout) findViewById(R.id.mainHomeView);
			final View guideMenuView = inflater.inflate(R.layout.guide_left_menu, null);
			final View guidePubView = inflater.inflate(R.layout.guide_publish, null);
			final int width = getResources().getDisplayMetrics().widthPixels;
			final int height = getResources().getDisplayMetrics().heightPixels;
			mainHomeView.addView(guideMenuView, width, height);
			guideMenuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainHomeView.removeView(guideMenuView);
					mainHomeView.addView(guidePubView, width, height);
					initPubMenu();
				}
			});
			guidePubView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainHomeView.removeView(guidePubView);
				}
			});
			// The guide flag is cleared as soon as the overlays are added, so the guide appears
			// once even if the user leaves before tapping through it.
			settings.setGuideState(false);
		} else {
			initPubMenu();
		}
	}

	private void initService() {
		Intent intent = new Intent(Constant.MESSAGE_SERVICE_INTENT);
		// Stopping before starting restarts the message service, so a fresh instance always runs;
		// the private stopService() also broadcasts the music stop action.
		stopService();
		startService(intent);
	}

	/*
	 * 停止服务
	 */
	private void stopService() {
		// This no-argument overload ends the message service through Context.stopService(Intent)
		// and then broadcasts a stop to the music receiver; it is called at startup, on exit and
		// after a successful upgrade download.
		Intent messageIntent = new Intent(Constant.MESSAGE_SERVICE_INTENT);
		stopService(messageIntent);
		Intent intent = new Intent(Constant.MUSIC_RECEIVER_STOP_ACTION);
		sendBroadcast(intent);
	}

	private void initRightView() {
		followerListView = (ListView) rightMenuView.findViewById(R.id.followerListView);
		followerView = (LinearLayout) rightMenuView.findViewById(R.id.followerBtn);
		fansListView = (ListView) rightMenuView.findViewById(R.id.fansListView);
		fansView = (LinearLayout) rightMenuView.findViewById(R.id.fansBtn);

		// Fans and followers get separate adapters with the same row layout, so each list keeps
		// its own loaded pages and its own read-more button.
		fansAdapter = new FriendAdapter(this, R.layout.friend_mime_item);
		fansAdapter.iniImgLoad(imgLoader, imgHandler);
		fansAdapter.setListView(fansListView);
		fansAdapter.setFooterView();
		fansListView.setAdapter(fansAdapter);
		fansListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setOnFriendClickEvent(fansAdapter, position);
			}
		});

		followerAdapter = new FriendAdapter(this, R.layout.friend_mime_item);
		followerAdapter.iniImgLoad(imgLoader, imgHandler);
		followerAdapter.setListView(followerListView);
		followerAdapter.setFooterView();
		followerListView.setAdapter(followerAdapter);
		followerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setOnFriendClickEvent(followerAdapter, position);
			}
		});

		fansView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching tabs only toggles selection and visibility; a request is sent just for
				// a list that has never loaded anything, so earlier pages are not fetched again.
				if (!fansView.isSelected()) {
					fansView.setSelected(true);
					followerView.setSelected(false);
					fansListView.setVisibility(View.VISIBLE);
					followerListView.setVisibility(View.INVISIBLE);
					if (fansAdapter.getCount() == 0) {
						getFrinedByType(false);
					}
				}
			}
		});
		// The read-more button always asks for the next page of the list it belongs to: false for
		// fans, true for followers.
		fansAdapter.getReadMoreBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFrinedByType(false);
			}
		});
		followerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!followerView.isSelected()) {
					followerView.setSelected(true);
					fansView.setSelected(false);
					fansListView.setVisibility(View.INVISIBLE);
					followerListView.setVisibility(View.VISIBLE);
					if (followerAdapter.getCount() == 0) {
						getFrinedByType(true);
					}
				}
			}
		});
		followerAdapter.getReadMoreBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFrinedByType(true);
			}
		});
		// Followers is the default tab; its first page loads when the right menu opens (see
		// setOnRightSlideBtnClick).
		followerView.setSelected(true);
		followerListView.setVisibility(View.VISIBLE);

		TextView followerNum = (TextView) rightMenuView.findViewById(R.id.followerNum);
		followerNum.setText("(" + profile.followCount + ")");
		TextView fansNum = (TextView) rightMenuView.findViewById(R.id.fansNum);
		fansNum.setText("(" + profile.fansCount + ")");
	}

	/**
	 * 设置好友列表点击事件
	 * @param adapter
	 * @param position
	 */
	private void setOnFriendClickEvent(FriendAdapter adapter, int position) {
		// Positions at or beyond getCount() are ignored, so a click on a row that is not a friend
		// item starts nothing.
		if (adapter.getCount() > position) {
			Friend friend = adapter.getItem(position);
			if (friend != null) {
				Intent intent = new Intent(Constant.PERSON_INTENT);
				intent.putExtra("user", friend.user);
				startActivity(intent);
			}
		}
	}

	/**
	 * 获取好友列表
	 * @param isFollower
	 */
	private void getFrinedByType(boolean isFollower) {
		// Sends a 1004 request and locks the matching read-more button with a loading label; the
		// 2004 branch of handleMainMessage unlocks it and restores its text, on success or
		// failure.
		Message msg = getSubMessage(100);
		msg.arg1 = 1004;
		// arg2 is 1 for followers and 2 for fans; the same value goes into the friend URL and
		// picks the adapter when the reply comes back.
		msg.arg2 = isFollower ? 1 : 2;
		FriendAdapter followerAdapter = isFollower ? this.followerAdapter : fansAdapter;
		followerAdapter.getReadMoreBtn().setClickable(false);
		followerAdapter.getReadMoreBtn().setText(R.string.feed_on_loading);
		sendMessageToSub(msg);
	}

	/**
	 * 设置应用滑动菜单事件
	 */
	private void initLeftView() {
		if (profile != null) {
			ImageView portrait = (ImageView) leftMenuView.findViewById(R.id.portrait);
			TextView userText = (TextView) leftMenuView.findViewById(R.id.username);
			TextView spaceName = (TextView) leftMenuView.findViewById(R.id.spaceName);
			imgLoader.reqNetImage(profile.avatar110, 2, portrait, imgHandler);
			userText.setText(profile.user.name);
			// The space name row is hidden when the profile has no space name or an empty one,
			// rather than showing a blank line.
			if (profile.spaceName != null && !profile.spaceName.equals("")) {
				spaceName.setText(profile.spaceName);
			} else {
				spaceName.setVisibility(View.GONE);
			}
		}

		View friendTrend = leftMenuView.findViewById(R.id.friendTrend);
		friendTrend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLeftSlideVisible();
				((ListView)listView.getRefreshableView()).setSelection(1);
			}
		});

		View homepage = leftMenuView.findViewById(R.id.homepage);
		homepage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Constant.PERSON_INTENT);
				intent.putExtra("user", profile.user);
				startActivity(intent);
			}
		});

		View message = leftMenuView.findViewById(R.id.message);
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Constant.MESSAGE_INTENT);
				startActivity(intent);
			}
		});

		View followTags = leftMenuView.findViewById(R.id.subTags);
		followTags.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Constant.FOLLOW_TAGS_INTENT);
				startActivity(intent);
			}
		});

		msgNumView = (TextView) leftMenuView.findViewById(R.id.msgNumView);

		View settings = leftMenuView.findViewById(R.id.settings);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Constant.SETTINGS_INTENT);
				startActivity(intent);
			}
		});
	}

	private void initListView() {
		List<Feed> feedList = new ArrayList<Feed>();
		try {
			// Seeds the list from feeds already cached in the database, so content shows before
			// the network answers; if parsing fails, the list starts empty.
			feedList = db.parseFeeds(db.getNewFeeds(0, Constant.FEED_PAGE_NUMBER));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter = new FeedAdapter(this, 0, feedList);
		adapter.iniImgLoad(imgLoader, imgHandler);
		Logger.d("feedList:" + adapter.getCount());
		listView = (PullToRefreshListView) findViewById(android.R.id.list);
		adapter.setListView((ListView) listView.getRefreshableView());
		listView.setShowIndicator(false);
		// Pulling down stamps the header with the current time as MM-dd HH:mm and asks for newer
		// feeds; pulling up pages older feeds.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Date date = new Date();
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
				listView.setLastUpdatedLabel(String.format("最后更新:%1$s", df.format(date)));
				getNewFeeds();
			}
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMoreFeeds();
			}
		});
		listView.setAdapter(adapter);
		// A network check for new feeds is made right away, and setRefreshing shows the refresh
		// header until the 2001 reply calls onRefreshComplete.
		getNewFeeds();
		listView.setRefreshing(false);
	}

	public void initPubMenu() {
		ArrayList<AnimPubModel> models = new ArrayList<AnimPubModel>();
		models.add(new AnimPubModel(R.drawable.beauty_ic_pub_text));
		models.add(new AnimPubModel(R.drawable.beauty_ic_pub_picture));
		// The publish menu is a square 205 dp wide, converted to pixels for the screen density and
		// pinned to the bottom-left corner of the home layout.
		int layoutSize = Helper.dip2px(getApplicationContext(), 205);
		pubView = new AnimPublishView(this, layoutSize, 3, models);
		pubView.setAnimPubMenuCallback(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout mainHomeView = (RelativeLayout) findViewById(R.id.mainHomeView);
		mainHomeView.addView(pubView, layoutParams);
	}

	public void getNewFeeds() {
		Message msg = getSubMessage(100);
		msg.arg1 = 1001;
		// The newest shown feed is the reference point for the request; with an empty list, a feed
		// with id 0 and postedTime 0 is sent instead, which handleSubMessage treats as a first
		// load.
		if (adapter.getCount() > 0) {
			msg.obj = adapter.getItem(0);
		} else {
			Feed feed = new Feed();
			feed.id = 0;
			feed.postedTime = 0;
			msg.obj = feed;
		}
		sendMessageToSub(msg);
	}
	
	public void getMoreFeeds() {
		// Older feeds are looked up in the local database first (2002); with an empty list there
		// is nothing to page from, so the pull-up just ends.
		if (adapter.getCount() > 0) {
			Message msg = getSubMessage(200);
			msg.arg1 = 2002;
			sendMessageToMain(msg);
		} else {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void handleImgMessage(Message msg) {
		doDownloadImg(msg);
	}

	@Override
	public void handleSubMessage(Message msg) {
		DroidHttpClient httpClient = app.getHttpClient();
		// The user agent is set again for every sub message, before any request code is checked.
		httpClient.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
		// 获取新动态
		if (msg.what == 100 && msg.arg1 == 1001) {
			Feed feed = (Feed)msg.obj;
			String url = Constant.DATA_NEW_FEED_URL;
			// The id 0 and time 0 pair built by getNewFeeds switches to the first-feed URL, so a
			// first load does not ask for feeds newer than a nonexistent item.
			if (feed.id == 0 && feed.postedTime == 0) {
				url = Constant.DATA_FIRST_FEED_URL;
			}
			int upSize = getFeedByUrl(url, feed, httpClient);
			Message mainMsg = getMainMessage(200);
			mainMsg.arg1 = 2001;
			mainMsg.arg2 = upSize;
			mainMsg.obj = feed.id;
			sendMessageToMain(mainMsg);
		}

		// 加载更多动态
		if (msg.what == 100 && msg.arg1 == 1003) {
			Feed feed = (Feed)msg.obj;
			int upSize = getFeedByUrl(Constant.DATA_NEXT_FEED_URL, feed, httpClient);
			Message mainMsg = getMainMessage(200);
			mainMsg.arg1 = 2003;
			mainMsg.arg2 = upSize;
			mainMsg.obj = feed.id;
			sendMessageToMain(mainMsg);
			Logger.d("feed id=" + feed.id + ", up size=" + upSize);
		}

		// 获取关注/粉丝列表
		if (msg.what == 100 && msg.arg1 == 1004) {
			JSONObject json = new JSONObject();
			try {
				int page = 0;
				if (msg.arg2 == 1) {
					// The page index comes from how many friends are already loaded. With a page
					// size of 20 and 40 loaded, page is 2, and page + 1 = 3 is requested because
					// the service counts pages from 1.
					page = followerAdapter.getCount() / Constant.FRIEND_PAGE_NUMBER;
				} else {
					page = fansAdapter.getCount() / Constant.FRIEND_PAGE_NUMBER;
				}
				// On any exception the empty JSONObject from above is still sent, so the 2004
				// branch fails its lookup, adds nothing and just unlocks the read-more button.
				json = httpClient.getJSON(String.format(Constant.DATA_FRIEND_URL, profile.user.qingUrl, profile.user.name, msg.arg2, page + 1, profile.user.portrait), "utf-8");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message mainMsg = getMainMessage(200);
			mainMsg.arg1 = 2004;
			mainMsg.arg2 = msg.arg2;
			mainMsg.obj = json;
			sendMessageToMain(mainMsg);
		}

		// 升级客户端
		if (msg.what == 100 && msg.arg1 == 1005) {
			String url = (String)msg.obj;
			// The download result is sent back as a Boolean, and the 2005 branch dismisses the
			// progress dialog set up in doUpdateApp.
			AppUpgrade upgrade = new AppUpgrade();
			boolean success = upgrade.downloadFile(url);
			Logger.d("success=" + success);
			Message mainMsg = getMainMessage(200);
			mainMsg.arg1 = 2005;
			mainMsg.obj = success;
			sendMessageToMain(mainMsg);
		}
	}

	/**
	 * Fetches feeds and stores them in the database, returning how many were saved: -1 when the
	 * request throws IOException, 0 when the reply cannot be parsed, otherwise the number of
	 * entries found.
	 */
	private int getFeedByUrl(String url, Feed feed, DroidHttpClient httpClient) {
		String data = "";
		int upSize = 0;
		try {
			// The URL template is filled with the reference feed's postedTime, its id and the
			// current time in milliseconds, in that order.
			data = httpClient.getString(String.format(url, feed.postedTime, feed.id, new Date().getTime()));
			Logger.d("data:" + data);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		try {
			JSONObject jsonObject = new JSONObject(data);
			// An errno of 20503 triggers the forced login check and finishes the activity, and
			// parsing of the reply still continues after that.
			if (getErrorNo(jsonObject) == 20503) {
				app.checkLogin(true);
				finish();
			}
			jsonObject = jsonObject.getJSONObject("qFeedListData");
			JSONArray jsonArray = new JSONArray();
			// qFeedListData is an object whose values are the feeds; every value is copied into an
			// array so saveFeeds gets a list, in the order that keys() yields.
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				jsonArray.put(jsonObject.getJSONObject(iterator.next()));
			}
			upSize = jsonArray.length();
			db.saveFeeds(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return upSize;
	}

	@Override
	@SuppressLint({"NewApi", "NewApi"})
	public void handleMainMessage(Message msg) {
		if (msg.what == 200 && msg.arg1 == 1003) {
			imgLoader.setNetImage(msg);
		}
		// 显示新动态
		if (msg.what == 200 && msg.arg1 == 2001) {
			// obj holds the reference feed id boxed as a Long by handleSubMessage; 0 when the list
			// was empty.
			long threadId = (Long)msg.obj;
			int upSize = msg.arg2;
			if (upSize > 0) {	
				Toast.makeText(getApplicationContext(), String.format("你有%1$d条动态更新", upSize), Toast.LENGTH_SHORT).show();
				// When more feeds arrived than one page holds, the old items are cleared, because
				// the cached list could otherwise leave a gap between the new page and the older
				// items.
				if (upSize > Constant.FEED_PAGE_NUMBER) {
					adapter.clear();
				}
				List<JSONObject> jsons = db.getNewFeeds(threadId, Math.min(upSize, Constant.FEED_PAGE_NUMBER));
				// Inserting from the last element to the first, each at index 0, keeps the
				// database order on top of the list: [A, B, C] is inserted as C, then B, then A,
				// giving A, B, C.
				for (int i = jsons.size() - 1; i >= 0; i--) {
					try {
						adapter.insert(db.parseFeed(jsons.get(i)), 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The list scrolls to the top and the refresh header closes even when nothing new
			// arrived or the request failed (upSize 0 or -1).
			listView.getRefreshableView().setSelection(0);
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
			listView.onRefreshComplete();
			saveStore("feed_last_update", df.format(date));
		}

		if (msg.what == 200 && msg.arg1 == 2002) {
			// Paging starts from the last item in the adapter; getMoreFeeds sends this code only
			// when the adapter is not empty, and the 2003 branch sends it only after new feeds
			// were saved.
			Feed feed = adapter.getItem(adapter.getCount() - 1);
			List<JSONObject> jsons = db.getMoreFeeds(feed.id, Constant.FEED_PAGE_NUMBER);
			Logger.d("last id = " + feed.id);
			for (JSONObject json:jsons) {
				try {
					adapter.add(db.parseFeed(json));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// If the cache has nothing older than the current last feed, a network fetch (1003) is
			// made once for that feed id; lastFeedId stops the same id being fetched again on the
			// next pull.
			if (jsons.size() == 0 && lastFeedId != feed.id) {
				Message subMsg = getSubMessage(100);
				subMsg.arg1 = 1003;
				subMsg.obj = feed;
				sendMessageToSub(subMsg);
				lastFeedId = feed.id;
			} else {
				adapter.notifyDataSetChanged();			
			}
			listView.onRefreshComplete();
		}

		// 加载更多动态
		if (msg.what == 200 && msg.arg1 == 2003) {
			// Repeats the cache lookup after a network fetch that saved feeds; threadId is
			// attached, but the 2002 branch pages from the adapter's last item.
			long threadId = (Long)msg.obj;
			int upSize = msg.arg2;
			// A positive size reloads from the database. -1 means the request failed, so
			// lastFeedId is reset to allow a retry. 0 means the server had nothing older, so a
			// toast tells the user.
			if (upSize > 0) {
				Message mainMsg = getMainMessage(200);
				mainMsg.arg1 = 2002;
				mainMsg.obj = threadId;
				sendMessageToMain(mainMsg);			
			} else if (upSize < 0) {
				lastFeedId = 0;
			} else {
				Toast.makeText(getApplicationContext(), "已经没有动态了...", Toast.LENGTH_SHORT).show();
			}
		}

		if (msg.what == 200 && msg.arg1 == 2004) {
			int type = msg.arg2;
			FriendAdapter adapter = type == 1 ? followerAdapter : fansAdapter;
			JSONObject json = (JSONObject)msg.obj;
			try {
				// Friend items are appended to the list picked by arg2 (1 followers, otherwise
				// fans).
				JSONArray jsonArray = json.getJSONObject("qFriendList").getJSONArray("items");
				int j = jsonArray.length();
				for (int i = 0; i < j; i++) {
					JSONObject jsonFriend = jsonArray.getJSONObject(i);
					adapter.add(Friend.parseFriend(jsonFriend));
				}
				// A full page suggests more may follow, so the footer stays visible; a shorter
				// page hides the footer and shows a toast.
				if (jsonArray.length() == Constant.FRIEND_PAGE_NUMBER) {
					adapter.getFooterView().setVisibility(View.VISIBLE);
				} else {
					adapter.getFooterView().setVisibility(View.GONE);
					Toast.makeText(this, R.string.has_no_friends, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The read-more button is unlocked after the parse whether it succeeded or threw.
			adapter.getReadMoreBtn().setClickable(true);
			adapter.getReadMoreBtn().setText(R.string.click_read_more);
		}

		if (msg.what == 200 && msg.arg1 == 2005) {
			boolean success = (Boolean)msg.obj;
			// The progress field is set in doUpdateApp before the 1005 request is sent, so it
			// holds the dialog shown for this download.
			progress.dismiss();
			if (success) {
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				// The APK is read from the app's private files directory under the fixed name
				// BaiduSpace.apk and handed to the installer through ACTION_VIEW with the Android
				// package MIME type.
				File apkFile = getFileStreamPath("BaiduSpace.apk");
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				// The last update time is stored in seconds since the epoch; the same value is
				// written when the user declines the upgrade.
				app.getAppSettings().setLastUpdate(new Date().getTime() / 1000);
				startActivity(intent);
				quitApp();
				app.getAppSettings().setAppRunning(false);
				stopService();
				finish();
			} else {
				Toast.makeText(this, R.string.download_apk_file_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void setOnLeftSlideBtnClick(boolean isShowMenu) {
		leftMenuView.setVisibility(View.VISIBLE);
		rightMenuView.setVisibility(View.INVISIBLE);
		// The publish button is shown only when isShowMenu is true, and the feed list is enabled
		// with the same flag.
		pubView.setVisibility(isShowMenu ? View.VISIBLE : View.GONE);
		listView.setEnabled(isShowMenu);
	}

	@Override
	protected void setOnRightSlideBtnClick(boolean isShowMenu) {
		leftMenuView.setVisibility(View.INVISIBLE);
		rightMenuView.setVisibility(View.VISIBLE);
		listView.setEnabled(isShowMenu);
		// The follower list loads here the first time the right menu is used with isShowMenu false
		// and nothing loaded yet.
		if (!isShowMenu && followerAdapter.getCount() == 0) {
			getFrinedByType(true);
		}
	}

	@Override
	protected void setAppTitle() {
		leftMenuBtn = appTitle.getAppTitleLeftBtn();
		leftMenuBtn.setVisibility(View.VISIBLE);
		leftMenuBtn.setBackgroundResource(R.drawable.beauty_btn_menu);
		rightMenuBtn = appTitle.getAppTitleRightBtn();
		rightMenuBtn.setVisibility(View.VISIBLE);
		rightMenuBtn.setBackgroundResource(R.drawable.beauty_btn_friend);
	}

	@Override
	public void subMenuEvent(int actionId, boolean openFlag) {
		Logger.d("action id=" + actionId);
		// Action id 100 reports the publish menu opening or closing and toggles the overlay to
		// match. Any other id is an item tap: the overlay is hidden after 200 ms, and item 0 opens
		// the text editor while item 1 opens it with pub_pic set. Other ids open nothing.
		if (actionId == 100) {
			transpView.setVisibility(openFlag ? View.VISIBLE : View.GONE);
		} else {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					transpView.setVisibility(View.GONE);
				}
			}, 200);
			Intent intent = null;
			switch(actionId) {
			case 0:
				intent = new Intent(Constant.TEXT_INTENT);
				break;
			case 1:
				intent = new Intent(Constant.TEXT_INTENT);
				intent.putExtra("pub_pic", true);
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// 如果左滑/右滑菜单打开,则先关闭菜单,不会退出程序
		boolean isSlideCenter = setCenterSlideVisible();
		// When setCenterSlideVisible returns true, the key press is not handled here. Otherwise
		// the back key either closes the publish menu, warns, or exits.
		if (isSlideCenter == false && keyCode == KeyEvent.KEYCODE_BACK) {
			// A press more than 4000 ms after the last warning closes an open publish menu, or
			// shows the warning and restarts the timer. Example: presses at t and t + 3 s exit;
			// presses at t and t + 5 s show the warning twice.
			if ((System.currentTimeMillis() - mExitTime) > 4000L) {
				if (pubView != null && pubView.isOpen()) {
					pubView.close();
				} else {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();		
					mExitTime = System.currentTimeMillis();
				}
			} else {
				app.getAppSettings().setAppRunning(false);
				stopService();
				// 开启等待服务
				if (app.getAppSettings().getPushMessage()) {
					Intent intent = new Intent(Constant.MESSAGE_RECEIVER_START_ACTION);
					sendBroadcast(intent);
				}
				quitApp();
				finish();
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void handleMessageIntent(Intent intent) {
		// The intent's what extra selects one of three actions: update the unread badge, offer an
		// upgrade, or refresh after a post.
		if (intent.getIntExtra("what", 0) == Constant.SERVICE_NEW_MESSAGE_CODE) {
			int unreadMsgNum = intent.getIntExtra("unread_msg_num", 0);
			if (unreadMsgNum > 0) {
				// Counts above 99 are shown as 99+; zero or a missing count clears the badge and
				// hides it without removing its space.
				msgNumView.setText((unreadMsgNum > 99 ? "99+" : unreadMsgNum) + "");
				msgNumView.setVisibility(View.VISIBLE);
			} else {
				msgNumView.setText("");
				msgNumView.setVisibility(View.INVISIBLE);
			}
		}
		if (intent.getIntExtra("what", 0) == Constant.SERVICE_NEW_VERSION_CODE) {
			String apkUrl = intent.getStringExtra("apk_url");
			Logger.d("url=" + apkUrl);
			if (apkUrl != null && apkUrl.startsWith("http://")) {
				doUpdateApp(apkUrl);
			}
		}
		if (intent.getIntExtra("what", 0) == Constant.SERVICE_CREATE_BLOG_CODE) {
			// After a post, the feed refresh waits one second before getNewFeeds runs and the
			// header is shown.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					getNewFeeds();
					listView.setRefreshing();
				}
			}, 1000);
		}
	}

    /**
     * 更新应用客户端
     */
    private void doUpdateApp(final String apkUrl) {
        // Confirming shows a spinner and sends the 1005 download request; the 2005 reply dismisses
        // the spinner and installs the APK or reports failure.
        Dialog dialog = new AlertDialog.Builder(Home.this).setTitle("应用升级")
        .setMessage("百度空间有新版本，是否升级？")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progress = new ProgressDialog(Home.this);
                progress.setTitle("正在下载“百度空间”");
                progress.setMessage("请稍候...");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.show();
                Message subMsg = getSubMessage(100);
                subMsg.arg1 = 1005;
                subMsg.obj = apkUrl;
                sendMessageToSub(subMsg);
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                app.getAppSettings().setLastUpdate(new Date().getTime() / 1000);
            }
        })
        .create();
        dialog.show();
    }
}
