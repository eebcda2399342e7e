/*
 * Shows the friend feed as a list that refreshes by pulling down for newer items and pulling up
 * for older ones, keeping fetched feeds in a local database. A pull-down sends what 100 / arg1
 * 1001 to the sub handler with an anchor feed. handleSubMessage fetches from the network and saves
 * the feeds, then replies 200 / 2001 with the count and anchor id, and handleMainMessage reads the
 * new rows back from the database. A pull-up runs the 200 / 2002 branch, which pages older rows
 * from the database. When none are left locally, that branch asks the sub side for a network page
 * (1003), whose 2003 reply loops back into 2002. The lastFeedId field is shared by these branches
 * so the same tail is not fetched twice.
 */
package com.baidu.hi.blog.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.adapter.FeedAdapter;
import com.baidu.hi.blog.config.AppSettings;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Feed;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.widget.titlenav.BeautyCustomAppTitle;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
	/**
	 * Tail feed id for which a network page was last requested; a 2003 reply of -1 resets it to 0
	 * so that tail can be retried.
	 */
	private long lastFeedId;
	protected LayoutInflater inflater;
	protected View slideMainView;
	private PullToRefreshListView listView;
	private FeedAdapter adapter;

	@Override
	protected View setMainView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.slideMainView = inflater.inflate(R.layout.main_slide_home_new, null);
		return slideMainView;
	}

	@Override
	public void loadContent() {
		setAppTitleCenter(R.string.friend_feed);
		setAppRightTitle(0, R.drawable.beauty_btn_write,
				new BeautyCustomAppTitle.OnRightClickedListener() {

					@Override
					public void onTitleRightButtonClicked(View v) {
						Intent intent = new Intent(Constant.TEXT_INTENT);
						startActivity(intent);
					}
				});
		// initFeedList reads slideMainView, so setMainView must have run before loadContent.
		initFeedList(inflater);

		// The inflater argument is not used; this only clears the guide flag once it is set.
		initGuide(inflater);
	}

	/**
	 * 如果是第一次进入该fragment，则清除向导状态
	 * 
	 * @param inflater
	 */
	public void initGuide(LayoutInflater inflater) {
		AppSettings settings = app.getAppSettings();
		if (settings.getGuideState()) {
			settings.setGuideState(false);
		}
	}

	/**
	 * 初始化FeedList
	 * 
	 * @param inflater
	 */
	public void initFeedList(LayoutInflater inflater) {
		List<Feed> feedList = new ArrayList<Feed>();
		try {
			// Loads the first page from the database with anchor 0; on a parse error the list
			// starts empty.
			feedList = db.parseFeeds(db.getNewFeeds(0l, Constant.FEED_PAGE_NUMBER));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter = new FeedAdapter(activity, 0, feedList);
		adapter.iniImgLoad(imgLoader, imgHandler);
		Logger.d("feedList:" + adapter.getCount());

		listView = (PullToRefreshListView) slideMainView.findViewById(android.R.id.list);
		adapter.setListView(listView.getRefreshableView());
		listView.setShowIndicator(false);
		// BOTH enables pull-down, which goes to getNewFeeds, and pull-up, which goes to
		// getMoreFeeds.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				Date date = new Date();
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
				listView.setLastUpdatedLabel(String.format("最后更新:%1$s", df.format(date)));
				getNewFeeds();
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				getMoreFeeds();
			}
		});
		listView.setAdapter(adapter);
		// With an empty adapter the anchor is the zero feed, so the first request uses the
		// first-feed URL.
		getNewFeeds();
		listView.setRefreshing(false);
	}

	/**
	 * 刷新数据
	 */
	public void getNewFeeds() {
		getNewFeeds(false);
	}

	/**
	 * When isRefreshAll is true the anchor is always the zero feed. That picks the first-feed URL,
	 * and the reply's anchor id 0 makes handleMainMessage clear the list.
	 */
	public void getNewFeeds(boolean isRefreshAll) {
		// 100/1001: 从网络拉取新动态
		Message msg = activityHelper.getSubMessage(100);
		msg.arg1 = 1001;
		// With items present, the newest item (index 0) is the anchor, so only feeds newer than it
		// are asked for.
		if (adapter.getCount() > 0 && !isRefreshAll) {
			msg.obj = adapter.getItem(0);
		} else {
			Feed feed = new Feed();
			feed.id = 0l;
			feed.postedTime = 0;
			msg.obj = feed;
		}
		activityHelper.sendMessageToSub(msg);
	}

	/**
	 * 获取更多feed
	 */
	public void getMoreFeeds() {
		// With no items there is no tail id to page from, so nothing is sent and the pull-up
		// spinner is completed at once.
		if (adapter.getCount() > 0) {
			// The message carries what 200 / arg1 2002 and goes to the main side, where the
			// local-paging branch of handleMainMessage handles it.
			Message msg = activityHelper.getSubMessage(200);
			msg.arg1 = 2002;
			activityHelper.sendMessageToMain(msg);
		} else {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void handleImgMessage(Message msg) {
		activityHelper.doDownloadImg(msg);
	}

	@Override
	public void handleSubMessage(Message msg) {
		// The shared client's user agent is set again on every sub message before any request.
		DroidHttpClient httpClient = app.getHttpClient();
		httpClient
				.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
		if (msg.what == 100 && msg.arg1 == 1001) {
			Feed feed = (Feed) msg.obj;
			String url = "";
			// An anchor with id 0 and postedTime 0 is the zero feed built by getNewFeeds.
			if (feed.id == 0l && feed.postedTime == 0) {
				url = Constant.DATA_FIRST_FEED_URL;
			} else {
				url = Constant.DATA_NEW_FEED_URL;
			}
			// The count can be -1 when the network fails or 0 when parsing fails; both reach the
			// main side unchanged in arg2.
			int upSize = getFeedByUrl(url, feed, httpClient);

			Message mainMsg = activityHelper.getMainMessage(200);
			mainMsg.arg1 = 2001;
			mainMsg.arg2 = upSize;
			// The anchor id travels back so the main side can read the rows newer than it; it is 0
			// for a full refresh.
			mainMsg.obj = feed.id;
			activityHelper.sendMessageToMain(mainMsg);
		}

		// 获取更多feed
		if (msg.what == 100 && msg.arg1 == 1003) {
			Feed feed = (Feed) msg.obj;
			int upSize = getFeedByUrl(Constant.DATA_NEXT_FEED_URL, feed, httpClient);
			Message mainMsg = activityHelper.getMainMessage(200);
			mainMsg.arg1 = 2003;
			mainMsg.arg2 = upSize;
			mainMsg.obj = feed.id;
			activityHelper.sendMessageToMain(mainMsg);
			Logger.d("feed id=" + feed.id + ", up size=" + upSize);
		}
	}

	private int getFeedByUrl(String url, Feed feed, DroidHttpClient httpClient) {
		return getFeedByUrl(url, feed, httpClient, false);
	}

	/**
	 * Returns how many feeds came back, or 100 when isRefreshAll is set; a network failure
	 * returns -1 and a parse failure leaves the count at 0.
	 */
	private int getFeedByUrl(String url, Feed feed, DroidHttpClient httpClient, boolean isRefreshAll) {
		JSONObject jsonObject = null;
		String data = "";
		int upSize = 0;

		Logger.d("alexlin:" + String.format(url, feed.postedTime, feed.id, new Date().getTime()));
		try {
			// The URL pattern receives postedTime, id and the current time in milliseconds, in
			// that order.
			data = httpClient.getString(String.format(url, feed.postedTime, feed.id, new Date().getTime()));
			Logger.d("data:" + data);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		try {
			jsonObject = new JSONObject(data);
			// check islogin
			if (activityHelper.getErrorNo(jsonObject) == 20503) {
				app.checkLogin(true);
				activity.finish();
			}
			// qFeedListData is an object whose values are feed objects; they are copied into an
			// array so saveFeeds can take them.
			jsonObject = jsonObject.getJSONObject("qFeedListData");
			JSONArray jsonArray = new JSONArray();
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				jsonArray.put(jsonObject.getJSONObject(iterator.next() + ""));
			}
			// The count is taken before saving, so an exception thrown by saveFeeds is caught
			// below and the count is still returned.
			upSize = jsonArray.length();
			db.saveFeeds(jsonArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isRefreshAll) {
			upSize = 100;
		}
		return upSize;
	}

	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	public void handleMainMessage(Message msg) {

		if (msg.what == 200 && msg.arg1 == 1003) {
			imgLoader.setNetImage(msg);
		}

		if (msg.what == 200 && msg.arg1 == 2001) {
			long threadId = (Long) msg.obj;
			int upSize = msg.arg2;
			if (upSize > 0) {
				Toast.makeText(activity.getApplicationContext(), String.format("你有%1$d条动态更新", upSize),
						Toast.LENGTH_SHORT).show();

				// More new feeds than one page, or a full refresh (anchor id 0), means the old list
				// can't be joined to the new one, so it is cleared and only the newest page is shown.
				if (upSize > Constant.FEED_PAGE_NUMBER || threadId == 0l) {
					adapter.clear();
				}
				// Reads at most one page newer than the anchor: an upSize of 3 reads 3 rows, while
				// an upSize above the page size clears the list first and reads a single page.
				List<JSONObject> jsons = db.getNewFeeds(threadId, Math.min(upSize, Constant.FEED_PAGE_NUMBER));
				// Walking back to front and inserting each row at index 0 leaves the rows in the
				// order the database returned them, at the top of the list.
				for (int i = jsons.size() - 1; i >= 0; i--) {
					try {
						adapter.insert(db.parseFeed(jsons.get(i)), 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			listView.getRefreshableView().setSelection(0);
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
			listView.onRefreshComplete();

			// The refresh time is stored under feed_last_update whether or not anything new came
			// back.
			activityHelper.saveStore("feed_last_update", df.format(date));
			hideLoading();
		}

		if (msg.what == 200 && msg.arg1 == 2002) {
			// Takes the tail item as the paging anchor, so the adapter must not be empty;
			// getMoreFeeds checks this before sending 2002.
			Feed feed = adapter.getItem(adapter.getCount() - 1);
			List<JSONObject> jsons = db.getMoreFeeds(feed.id, Constant.FEED_PAGE_NUMBER);
			Logger.d("last id = " + feed.id);
			for (JSONObject json : jsons) {
				try {
					adapter.add(db.parseFeed(json));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 本地没有更多数据时从网络拉取
			if (jsons.size() == 0 && lastFeedId != feed.id) {
				Message subMsg = activityHelper.getSubMessage(100);
				subMsg.arg1 = 1003;
				subMsg.obj = feed;
				activityHelper.sendMessageToSub(subMsg);
				// remember last feed id
				lastFeedId = feed.id;
			} else {
				adapter.notifyDataSetChanged();
			}
			listView.onRefreshComplete();
		}

		// A positive count means new rows were saved, so 2002 is replayed to read them from the
		// database. -1 clears lastFeedId so the tail can be fetched again, and 0 means the server
		// has no older feeds.
		if (msg.what == 200 && msg.arg1 == 2003) {
			long threadId = (Long) msg.obj;
			int upSize = msg.arg2;
			if (upSize > 0) {
				Message subMsg = activityHelper.getMainMessage(200);
				subMsg.arg1 = 2002;
				subMsg.obj = threadId;
				activityHelper.sendMessageToMain(subMsg);
			} else if (upSize < 0) {
				lastFeedId = 0;
			} else {
				Toast.makeText(activity.getApplicationContext(), "已经没有动态了...", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void handleMessageIntent(Intent intent) {
		Logger.d(toString());
		// After a post is created, an incremental refresh runs one second later; after a delete, a
		// full refresh runs instead, which clears and reloads the list.
		if (intent.getIntExtra("what", 0) == Constant.SERVICE_CREATE_BLOG_CODE) {
			// on add
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getNewFeeds();
					listView.setRefreshing();
				}

			}, 1000L);
		}

		if (intent.getIntExtra("what", 0) == Constant.SERVICE_DELETE_BLOG_CODE) {
			// on delete
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getNewFeeds(true);
					listView.setRefreshing();
				}

			}, 1000L);
		}
	}
}
