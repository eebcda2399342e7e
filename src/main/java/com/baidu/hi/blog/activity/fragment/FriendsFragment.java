/*
 * Shows two paged friend lists of the host user, followers and fans, behind two tab views, each
 * with its own FriendAdapter and ListView. getFrinedByType posts what 100 and arg1 1004, with arg2
 * 1 for followers or 2 for fans. handleSubMessage works out the next page from that adapter's
 * count and fetches it. handleMainMessage appends the parsed friends to the matching adapter,
 * shows the read-more footer only after a full page, and enables its button again. Followers load
 * at once; fans load the first time their tab is chosen while their adapter is empty. Tapping a
 * row opens PERSON_INTENT with the friend's user.
 */
package com.baidu.hi.blog.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.adapter.FriendAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Friend;
import com.baidu.hi.blog.net.DroidHttpClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 博友列表
 */
public class FriendsFragment extends BaseFragment {

	/**
	 * fans Frind
	 */
	private FriendAdapter fansAdapter;
	
	/**
	 * follower Friend
	 */
	private FriendAdapter followerAdapter;
	
	private LinearLayout followerView;
	
	private ListView followerListView;
	
	private LinearLayout fansView;
	
	private ListView fansListView;
	
	/**
	 * Kept from setMainView so loadContent can pass it on to initFriendsView.
	 */
	protected LayoutInflater inflater;
	
	protected View slideMainView;

	@Override
	protected View setMainView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		slideMainView = inflater.inflate(R.layout.fragment_myfriends, null);
		
		return slideMainView;
	}
	
	@Override
	public void loadContent() {
		profile = app.getHostProfile();
		
		setAppTitleCenter(R.string.myfriends);
		initFriendsView(inflater);
		// Only followers are requested at start, because their tab is the one selected below.
		getFrinedByType(true);
	}
	
	/**
	 * Both adapters get the image loader and handler from the helper, so avatar replies come back
	 * through handleImgMessage and handleMainMessage.
	 */
	private void initFriendsView(LayoutInflater inflater) {
		followerListView = (ListView) slideMainView.findViewById(R.id.followerListView);
		followerView = (LinearLayout) slideMainView.findViewById(R.id.followerBtn);
		
		fansListView = (ListView) slideMainView.findViewById(R.id.fansListView);
		fansView = (LinearLayout) slideMainView.findViewById(R.id.fansBtn);
		
		fansAdapter = new FriendAdapter(activity, R.layout.friend_mime_item);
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
		
		followerAdapter = new FriendAdapter(activity, R.layout.friend_mime_item);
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
				// Clicking the tab that is already selected does nothing, so a second click sends
				// no request.
				if(!fansView.isSelected())
				{
					fansView.setSelected(true);
					followerView.setSelected(false);
					fansListView.setVisibility(View.VISIBLE);
					followerListView.setVisibility(View.INVISIBLE);
					
					// Fans are fetched only while their adapter is empty; after that, more pages
					// come from the read-more button.
					if (fansAdapter.getCount() == 0) {
						getFrinedByType(false);
					}
				}
			}
		});
		
		fansAdapter.getReadMoreBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFrinedByType(false);
			}
		});
		
		followerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!followerView.isSelected())
				{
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
		
		// Followers are the default tab. This must match the first request in loadContent.
		followerView.setSelected(true);
		followerListView.setVisibility(View.VISIBLE);
		
		TextView followerNum = (TextView) slideMainView.findViewById(R.id.followerNum);
		// The counts come from the profile, not the loaded lists; a followCount of 12 shows
		// "(12)".
		followerNum.setText("(" + profile.followCount + ")");
		TextView fansNum = (TextView) slideMainView.findViewById(R.id.fansNum);
		fansNum.setText("(" + profile.fansCount + ")");
	}
	
	/**
	 * add onFriendClickEvent
	 * 
	 * @param listObj
	 * @param position
	 */
	private void setOnFriendClickEvent(FriendAdapter listObj, int position) {
		// Positions at or past getCount() are ignored, and so is a null item.
		if (listObj.getCount() > position) {
			Friend each = listObj.getItem(position);
			if (each != null) {
				Intent intent = new Intent(Constant.PERSON_INTENT);
				intent.putExtra("user", each.user);
				startActivity(intent);
			}
		}
	}
	
	private void getFrinedByType(boolean isFollower) {
		Message msg = activityHelper.getSubMessage(100);
		msg.arg1 = 1004;
		// arg2 picks the list at every later step: it is passed to the URL as the friend type,
		// copied into the reply, and used to choose the adapter.
		msg.arg2 = isFollower ? 1 : 2;
		FriendAdapter adapter = isFollower ? followerAdapter : fansAdapter;
		// The read-more button is disabled until the reply arrives, so two requests cannot ask for
		// the same page. On failure an empty reply is sent, which enables it again.
		adapter.getReadMoreBtn().setClickable(false);
		adapter.getReadMoreBtn().setText(R.string.feed_on_loading);
		activityHelper.sendMessageToSub(msg);
	}
	
	@Override
	public void handleMessageIntent(Intent intent) {
	}

	@Override
	public void handleSubMessage(Message msg) {
		// The user agent is set on the application's shared client before each request.
		DroidHttpClient httpClient = app.getHttpClient();
		httpClient.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
		
		if (msg.what == 100 && msg.arg1 == 1004) {
			Message mainMsg = activityHelper.getMainMessage(200);
			mainMsg.arg1 = 2004;
			mainMsg.arg2 = msg.arg2;
			// The reply starts as an empty object, so a failed fetch still sends a reply that has
			// no qFriendList.
			mainMsg.obj = new JSONObject();
			try {
				// The page is the number of rows already loaded divided by FRIEND_PAGE_NUMBER, and
				// the next page is requested as page + 1. With a page size of 20 and 40 followers
				// loaded, page is 2 and page 3 is fetched.
				int page = msg.arg2 == 1 ? followerAdapter.getCount() / Constant.FRIEND_PAGE_NUMBER :  fansAdapter.getCount() / Constant.FRIEND_PAGE_NUMBER;
			
				Logger.d(String.format(Constant.DATA_FRIEND_URL, profile.user.qingUrl, profile.user.name, msg.arg2, page + 1, profile.user.portrait));
				
				JSONObject json = httpClient.getJSON(String.format(Constant.DATA_FRIEND_URL, profile.user.qingUrl, profile.user.name, msg.arg2, page + 1, profile.user.portrait), "utf-8");
				
				mainMsg.obj = json;
			
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			activityHelper.sendMessageToMain(mainMsg);
		}
	}

	@Override
	public void handleMainMessage(Message msg) {
		// Image replies with arg1 1003 go to the loader, which sets the fetched avatar.
		if (msg.what == 200 && msg.arg1 == 1003) {
			imgLoader.setNetImage(msg);
		}
		if (msg.what == 200 && msg.arg1 == 2004) {
			int type = msg.arg2;
			FriendAdapter adapter = type == 1 ? followerAdapter : fansAdapter;
			JSONObject obj = (JSONObject)msg.obj;
			try {
				// A reply missing qFriendList or items throws here, so nothing is added and the
				// footer keeps its current visibility.
				JSONArray jsonArray = obj.getJSONObject("qFriendList").getJSONArray("items");
				for(int i = 0, j = jsonArray.length(); i < j; i++) {
					JSONObject jsonFriend = jsonArray.getJSONObject(i);
					adapter.add(Friend.parseFriend(jsonFriend));
				}
				
				// Only a full page shows the footer. A shorter page, for example 7 rows, hides it
				// and shows a toast, so no more pages are requested.
				if (jsonArray.length() == Constant.FRIEND_PAGE_NUMBER) {
					adapter.getFooterView().setVisibility(View.VISIBLE);
				} else {
					adapter.getFooterView().setVisibility(View.GONE);
					Toast.makeText(activity, R.string.has_no_friends, Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.getReadMoreBtn().setClickable(true);
			adapter.getReadMoreBtn().setText(R.string.click_read_more);
			// This runs after every reply, including the empty one sent when a request fails.
			hideLoading();
		}
	}

	@Override
	public void handleImgMessage(Message msg) {
		// The image handler's messages are passed to the helper, which downloads the image.
		activityHelper.doDownloadImg(msg);
	}

}
