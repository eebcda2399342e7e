/*
 * Shows another user's profile header and a paged list of the people they follow or their fans,
 * built from the profile stored in the local database for the portrait of the "user" extra. Every
 * network call goes out as a what-100 sub message handled in handleSubMessage, whose reply comes
 * back as a what-200 main message to handleMainMessage: arg1 1003 (follow) answers as 2003, and
 * 1004 (friend page) answers as 2004. The adapter's item count picks the next page, and
 * isDisplayFollower says which list read more continues. Switching tabs clears the adapter first,
 * so the new list starts at page 1.
 */
package com.baidu.hi.blog.activity.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ImgNetActivity;
import com.baidu.hi.blog.adapter.FriendAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.db.BlogDB;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Actor;
import com.baidu.hi.blog.model.Friend;
import com.baidu.hi.blog.model.Profile;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户profile
 * */
public class Profiles extends ImgNetActivity {
	/*关注*/
	private boolean isDisplayFollower = true;
	
	private BlogApplication app;
	private BlogDB db;
	private Profile profile;
	private Profile hostProfile;
	
	private View headerView;
	private ListView friendListView;
	private FriendAdapter friendAdapter;
	
	private LinearLayout followerView;
	private LinearLayout fansView;
	private Button followBtn;
	
	private BeautyAppTitle appTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.profiles);
		
		app = (BlogApplication)BlogApplication.getInstance();
		db = app.getDB();
		hostProfile = app.getHostProfile();
		
		Actor user = getIntent().getParcelableExtra("user");
		try {
			// The whole profile comes from the local copy keyed by portrait, and only the followed
			// flag comes from the intent. If parsing fails, profile stays null and the activity
			// closes just below.
			profile = Profile.parseProfile(db.getProfileByPortrait(user.portrait));
			profile.followed = getIntent().getBooleanExtra("followed", false);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (profile == null) {
			finish();
			return;
		}
		
		setAppTitle();
		initFriendView(); // 朋友们列表
	}

	private void initFriendView(){
		friendListView = (ListView) findViewById(android.R.id.list);

		friendAdapter = new FriendAdapter(this, R.layout.friend_normal_item);
		friendAdapter.iniImgLoad(imgLoader, imgHandler);
		friendAdapter.setListView(friendListView);
		friendAdapter.setFooterView(R.layout.feed_item_read_more);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = layoutInflater.inflate(R.layout.profiles_header, null);

		followerView = (LinearLayout) headerView.findViewById(R.id.followerBtn);
		fansView = (LinearLayout) headerView.findViewById(R.id.fansBtn);

		setHeaderView();

		// The header takes list position 0 and is not selectable, so adapter positions move up by
		// one in the click handler.
		friendListView.addHeaderView(headerView, null, false);
		friendListView.setAdapter(friendAdapter);
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Position 0 is the header and position count + 1 is the read-more footer. With 10
				// friends, positions 1 to 10 map to items 0 to 9, and 11 is ignored.
				if (position > 0 && position != friendAdapter.getCount() + 1) {
					Friend friend = (Friend) friendAdapter.getItem(position - 1);
					if (friend != null) {
						Intent intent = new Intent(Constant.PERSON_INTENT);
						intent.putExtra("user", friend.user);
						startActivity(intent);
						// The person screen replaces this one rather than stacking on top of it.
						finish();
					}
				}
			}
		});

		final TextView followerNum = (TextView) findViewById(R.id.followerNum);
		// The layout text is a format template, and the count from the profile is filled into it.
		followerNum.setText(String.format(followerNum.getText().toString(),profile.followCount));
		final TextView fansNum = (TextView) findViewById(R.id.fansNum);
		fansNum.setText(String.format(fansNum.getText().toString(),profile.fansCount));

		fansView.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (!fansView.isSelected()) {
					// Clearing before the request makes the worker see a count of 0, so the fans
					// list loads from page 1.
					friendAdapter.clear();

					fansView.setSelected(true);
					followerView.setSelected(false);

					// The shadow colour marks the selected tab, and the other tab gets the neutral
					// colour.
					fansNum.setShadowLayer(1.0F, 1.0F, 1.0F, 0xFF3491B1);
					followerNum.setShadowLayer(1.0F, 1.0F, 1.0F, 0xFFFAFAFA);

					isDisplayFollower = false;
					getFrinedByType(false);
					// Both tabs stay unclickable until the 2004 reply re-enables them, so a second
					// switch cannot start while a load is in flight. A load that throws on the
					// worker still sends a reply, which re-enables them.
					fansView.setClickable(false);
					followerView.setClickable(false);

				}
			}
		});

		followerView.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!followerView.isSelected()) {
					friendAdapter.clear();

					followerView.setSelected(true);
					fansView.setSelected(false);

					fansNum.setShadowLayer(1.0F, 1.0F, 1.0F, 0xFFFAFAFA);
					followerNum.setShadowLayer(1.0F, 1.0F, 1.0F, 0xFF3491B1);

					isDisplayFollower = true;
					getFrinedByType(true);
					followerView.setClickable(false);
					fansView.setClickable(false);
				}
			}
		});

		friendAdapter.getReadMoreBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFrinedByType(isDisplayFollower);
			}
		});

		// The follow tab starts selected, which matches the first load just below and the initial
		// true value of isDisplayFollower.
		followerView.setSelected(true);
		friendListView.setVisibility(View.VISIBLE);
		getFrinedByType(true); // 好友们
	}
	
	private void setHeaderView() {
		ImageView portrait = (ImageView) headerView.findViewById(R.id.portrait);
		// Asks the image loader for the 110-pixel avatar. The result arrives through imgHandler
		// and is set into the portrait view.
		imgLoader.reqNetImage(profile.avatar110, 2, portrait, this.imgHandler);
		TextView spaceName = (TextView) headerView.findViewById(R.id.spaceName);
		// Empty or missing space name and description hide their views instead of showing blank
		// lines.
		if (profile.spaceName != null && !profile.spaceName.equals("")) {
			spaceName.setText(profile.spaceName);
		}else {
			spaceName.setVisibility(View.GONE);
		}

		TextView descr = (TextView) headerView.findViewById(R.id.descr);
		if (profile.spaceDesc != null && !profile.spaceDesc.equals("")) {
			descr.setText(profile.spaceDesc);
		}else {
			descr.setVisibility(View.GONE);
		}

		TextView userName = (TextView) headerView.findViewById(R.id.username);
		userName.setText(Helper.getDisplayUname(profile.user));

		TextView userDesc = (TextView) headerView.findViewById(R.id.userDesc);
		// Shows sex, age with the 岁 suffix, and province in one line.
		userDesc.setText(String.format("%1$s  %2$d岁   %3$s", profile.getSex(), profile.age, profile.province));

		followBtn = (Button) headerView.findViewById(R.id.followUser);
		// No follow button is shown for your own profile or for a user already followed. Otherwise
		// the click always requests a follow, because followed is false here and nothing shown
		// changes it.
		if (hostProfile.user.portrait.equals(profile.user.portrait) || profile.followed == true) {
			followBtn.setVisibility(View.GONE);
		} else {
			followBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					followUser(!profile.followed);
				}
			});
		}
	}
	
	// 关注
	private void followUser(boolean followed) {
		// The reply to this request is handled as arg1 2003, and msg.obj carries true to add or
		// false to remove.
		Message msg = this.getSubMessage(100);
		msg.arg1 = 1003;
		msg.obj = followed;
		this.sendMessageToSub(msg);
	}

	// 获取用户的朋友-关注-fans
	private void getFrinedByType(boolean isFollower) {
		Message msg = this.getSubMessage(100);
		msg.arg1 = 1004;
		// arg2 selects the list in the request URL: 1 for follows and 2 for fans. The reply echoes
		// it back.
		msg.arg2 = isFollower ? 1 : 2;

		// Read more stays disabled and shows a loading label until the 2004 reply restores it, so
		// the same page is not requested twice.
		friendAdapter.getReadMoreBtn().setClickable(false);
		friendAdapter.getReadMoreBtn().setText(R.string.feed_on_loading);

		this.sendMessageToSub(msg);
	}
	
	private void setAppTitle(){
		if (appTitle == null) {
			appTitle = new BeautyAppTitle(this);
		}
		appTitle.installAppTitle();
		appTitle.setAppTitleLeftBtnLabel(R.string.return_back);
		appTitle.setOnLeftClickedListener(new BeautyAppTitle.OnLeftClickedListener() {
			public void onTitleLeftButtonClicked(View view) {
				finish();
			}
		});
		appTitle.setAppTitleCenterLabel(Helper.getDisplayUname(profile.user) + "的资料");
	}
	
	@Override
	public void handleImgMessage(Message msg) {
		this.doDownloadImg(msg);
	}
	
	@Override
	public void handleSubMessage(Message msg) {
		DroidHttpClient client = app.getHttpClient();
		// The user agent is set on the application's shared client before each request.
		client.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
		
		//关注
		if(msg.what == 100 && msg.arg1 == 1003){

			boolean isAddCare = (Boolean) msg.obj;
			String url = null;
			// Both URLs are format strings completed with the viewed user's qingUrl.
			if (isAddCare) {
				url = Constant.SUBMIT_FRIEND_ADD_CARE_URL;
			} else {
				url = Constant.SUBMIT_FRIEND_DEL_CARE_URL;
			}
			List<NameValuePair> dataList = new ArrayList<NameValuePair>();
			dataList.add(new BasicNameValuePair("from", "android"));
			dataList.add(new BasicNameValuePair("mms_flag", "1"));
			dataList.add(new BasicNameValuePair("uname", profile.user.name));
			dataList.add(new BasicNameValuePair("bdstoken", hostProfile.bdsToken));
			dataList.add(new BasicNameValuePair("portrait", profile.user.portrait));

			JSONObject json = null;
			try {
				json = client.postJSON(String.format(url, profile.user.qingUrl), dataList, "utf-8");
				Logger.d("json=" + json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// json is still null if the post threw, and the 2003 handler skips null replies.
			Message main = this.getMainMessage(200);
			main.arg1 = 2003;
			main.obj = json;
			this.sendMessageToMain(main);
		}
		
		//好友
		if(msg.what == 100 && msg.arg1 == 1004){
			
			JSONObject json = new JSONObject();
			try {
				// The next page is found from what is already loaded. With 40 items and a page
				// size of 20, page is 2 and the request asks for page 3, since pages count from 1.
				int page = friendAdapter.getCount() / Constant.FRIEND_PAGE_NUMBER;

				json = client.getJSON(String.format(
						Constant.DATA_FRIEND_URL, profile.user.qingUrl, profile.user.name, msg.arg2, page + 1, profile.user.portrait), "utf-8");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message main = this.getMainMessage(200);
			main.arg1 = 2004;
			main.arg2 = msg.arg2;
			// A reply is always posted. On any exception it carries an empty object, so the
			// tabs and read more are restored.
			main.obj = json;
			this.sendMessageToMain(main);
		}
		
	}
	
	@Override
	public void handleMainMessage(Message msg) {
		if (msg.what == 200 && msg.arg1 == 1003) {
			// Main messages with arg1 1003 go to the image loader, which sets downloaded images
			// such as the avatar.
			imgLoader.setNetImage(msg);
		}

		if (msg.what == 200 && msg.arg1 == 2003 && msg.obj != null) {
			JSONObject json = (JSONObject) msg.obj;
			if (json.has("errorNo")) {
				try {
					// errorNo arrives as a string and is parsed. Zero means the follow succeeded,
					// and any other value shows the server's errorMsg.
					int errno = Integer.parseInt(json.getString("errorNo"));
					if (errno == 0) {
						Toast.makeText(this, R.string.add_care_success, Toast.LENGTH_SHORT).show();
						// INVISIBLE hides the button but keeps its space in the header layout.
						followBtn.setVisibility(View.INVISIBLE);
					} else {
						Toast.makeText(this, json.getString("errorMsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(msg.what == 200 && msg.arg1 == 2004){
			FriendAdapter adapter = friendAdapter;
			JSONObject obj = (JSONObject)msg.obj;
			
			try {
				// This throws when obj is null or lacks qFriendList. The catch then leaves the
				// footer as is, but read more and the tabs are still restored below.
				JSONArray jsonArray = obj.getJSONObject("qFriendList").getJSONArray("items");

				int j = jsonArray.length();
				for (int i = 0; i < j; i++) {
					JSONObject jsonFriend = jsonArray.getJSONObject(i);
					adapter.add(Friend.parseFriend(jsonFriend));
				}

				// A full page suggests more may follow, so the footer stays visible. A short page
				// hides it and shows the no-more-friends toast, even when that page added some
				// items.
				if (jsonArray.length() == Constant.FRIEND_PAGE_NUMBER) {
					adapter.getFooterView().setVisibility(View.VISIBLE);
				} else {
					adapter.getFooterView().setVisibility(View.GONE);
					Toast.makeText(this, R.string.has_no_friends, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			adapter.getReadMoreBtn().setClickable(true);
			adapter.getReadMoreBtn().setText(R.string.click_read_more);

			followerView.setClickable(true);
			fansView.setClickable(true);
		}
	}
	
	@Override
	public void handleMessageIntent(Intent intent) {
		
	}
}
