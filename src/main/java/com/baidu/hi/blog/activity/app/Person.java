/*
 * Shows one user's blog space: a header with avatar, name, background image and follow or save
 * buttons above a paged list of that user's feeds. Network work runs in handleSubMessage, which
 * receives what 100 requests with arg1 1001 to 1004 (feed page, profile, follow toggle, image
 * upload) and answers through sendMessageToMain with what 200 and arg1 2001 to 2004, handled in
 * handleMainMessage. The order is fixed: onCreate requests the profile, the 2002 reply calls
 * initListView, which requests page 1, and the 2001 reply for page 1 fills the header. Both
 * handlers share the profile and uploadBitmap fields; uploadBitmap is set by onActivityResult and
 * read by the upload request.
 */
package com.baidu.hi.blog.activity.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ImgNetActivity;
import com.baidu.hi.blog.adapter.FeedAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.db.BlogDB;
import com.baidu.hi.blog.graphics.HandlerImgLoader;
import com.baidu.hi.blog.graphics.Image;
import com.baidu.hi.blog.graphics.ImageManager;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Actor;
import com.baidu.hi.blog.model.Feed;
import com.baidu.hi.blog.model.Profile;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person extends ImgNetActivity {

	/**
	 * Request codes passed to startActivityForResult in createDialog and matched again in
	 * onActivityResult.
	 */
	public static final int TAKE_PHOTO_RESULT = 1;
	public static final int CHOOSE_FROM_ALBUM_RESULT = 2;

	private LayoutInflater inflater;
	private BeautyAppTitle appTitle; 
	private BlogApplication app;
	private BlogDB db;
	/**
	 * Profile being viewed; null until the 1002 request or the cache fallback assigns it, so list
	 * and header code must run only after the 2002 reply.
	 */
	private Profile profile;
	/**
	 * Logged-in user's profile; comparing its portrait with the viewed one switches on own-space
	 * editing, and its bdsToken signs follow and upload requests.
	 */
	private Profile hostProfile;
	private DisplayMetrics metrics;
	/**
	 * Identifier of the viewed user, kept so the 2002 handler can load the cached profile when the
	 * network request returns nothing.
	 */
	private String portrait;
	/**
	 * 选择提示框
	 */
	private Dialog selectorDialog;

	private ListView listView;
	private FeedAdapter adapter;
	/**
	 * Cropped image waiting to be saved; written by onActivityResult through handBitmapResult and
	 * read by the 1004 upload request.
	 */
	private Bitmap uploadBitmap;
	/**
	 * Last page requested; set when the request is sent, not when it succeeds, and read-more
	 * always asks for currPage + 1.
	 */
	private int currPage = 1;
	private HeadViewHolder headViewHolder;
	/**
	 * Which image the picker is for; set before createDialog and read later to choose crop shape,
	 * preview view and upload endpoint.
	 */
	private boolean isUploadAvatar = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.person);
        inflater = LayoutInflater.from(this);
		setAppTitle();
		
		metrics = this.getResources().getDisplayMetrics();
		app = (BlogApplication)BlogApplication.getInstance();
		db = app.getDB();
		hostProfile = app.getHostProfile();
		
		// A parcelable "user" extra wins over a "portrait" string extra; if neither gives a
		// non-empty portrait, no request is sent and the page stays empty.
		Actor user = getIntent().getParcelableExtra("user");
		if(user != null) {
			portrait = user.portrait;
			getUserProfile(portrait);
		}else{
			portrait = getIntent().getStringExtra("portrait");
			if(portrait != null && !portrait.equals("")){
				getUserProfile(portrait);
			}
		}
	}
	
	/**
	 * Runs only after the profile is known: shows up to 10 cached feeds at once, then asks the
	 * network for page 1 to refresh them.
	 */
	private void initListView(){
		List<Feed> feedList = new ArrayList<Feed>();
		try {
			feedList = db.parseFeeds(db.getNewFeedsByUser(0, 10, profile.user.portrait));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter = new FeedAdapter(this, 0, feedList);
		adapter.iniImgLoad(imgLoader, imgHandler);
		adapter.setUserClickable(false);
		Logger.d("feedList:" + adapter.getCount());
		
		listView = (ListView)findViewById(android.R.id.list);
		adapter.setListView(listView);
		adapter.setFooterView();
		// Exactly 10 cached rows means more may exist, so the read-more footer is revealed; fewer
		// means the list is complete.
		if(feedList.size() == 10){
			adapter.getReadMoreView().setVisibility(View.VISIBLE);
		}
		
		// The header must be added before setAdapter, because older Android versions reject
		// addHeaderView once an adapter is set.
		setHeaderView();
		listView.setAdapter(adapter);
		adapter.getReadMoreBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled while loading so repeated taps send no duplicate
				// requests; the 2001 handler enables it again.
				if(adapter.getCount() > 0){
					adapter.getReadMoreBtn().setEnabled(false);
					adapter.getReadMoreBtn().setText(R.string.feed_on_loading);
					getFeedsByPage(currPage+1);
				}
			}});
		getFeedsByPage(1);
	}
	
	public void getFeedsByPage(int page){
		// Queues a feed-page fetch for handleSubMessage; the page number travels in arg2 and
		// returns unchanged in the 2001 reply.
		Message msg = getSubMessage(100);
		msg.arg1 = 1001;
		msg.arg2 = page;
		currPage = page;
		sendMessageToSub(msg);
	}
	
	private void getUserProfile(String portrait){
		// Progress shown here is stopped by the 2001 reply or by the failure branches of the 2002
		// handler.
		startProgress("数据加载中...");
		Message msg = getSubMessage(100);
		msg.arg1 = 1002;
		msg.obj = portrait;
		sendMessageToSub(msg);
	}
	
	private void setHeaderView(){
		View headerView = inflater.inflate(R.layout.person_header, null);
		headViewHolder = new HeadViewHolder(headerView);
		// The false flag keeps the header from being selectable as a list row.
		listView.addHeaderView(headerView, null, false);	
	}
	
	/**
	 * Requests a thumbnail as wide as the screen, e.g. a 720-pixel screen gives the size spec
	 * "w720".
	 */
	public String getThumbUrl(String url){
		int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
		return ImageManager.getTimgUrl(url, String.format("w%1$d", widthPixels));
	}
	
	/**
	 * Runs on every page-1 reply, so the texts, images and click listeners are set again each
	 * time.
	 */
	private void updateHeaderView(){
		headViewHolder.userHeaderView.setVisibility(View.VISIBLE);
		headViewHolder.username.setText(profile.user.name);
		imgLoader.reqNetImage(profile.avatar110, 2, headViewHolder.portrait, imgHandler);
		headViewHolder.userDesc.setText(String.format("%1$s  %2$d岁   %3$s", 
				profile.getSex(), profile.age, profile.province));
		
		appTitle.setAppTitleCenterLabel((profile.spaceName != null && !profile.spaceName.equals("")) 
				? profile.spaceName : profile.user.name + "的空间");
		
		if(profile.customInfo != null){
			JSONObject jsonStyle;
			try {
				// The background image URL sits under key "bi" in a JSON string stored in the
				// "mstyle" entry of customInfo.
				jsonStyle = new JSONObject(profile.customInfo.getString("mstyle"));
				String url = null;
				if(jsonStyle.has("bi"))
					url = jsonStyle.getString("bi");
				if(url != null && !url.equals("")){
					// This tag is the download callback that resizes the header wrapper once the
					// background image arrives.
					headViewHolder.headerImgView.setTag(new ImageOnDownload(headViewHolder.userHeaderView));
					imgLoader.reqNetImage(getThumbUrl(url), 2, 
							headViewHolder.headerImgView, imgHandler);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		// Own space: the follow button is hidden, tapping the header picks a new background and
		// tapping the avatar picks a new avatar.
		if(hostProfile.user.portrait.equals(profile.user.portrait)){
			headViewHolder.followBtn.setVisibility(View.GONE);
			headViewHolder.userHeaderView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					isUploadAvatar = (false);
					createDialog();
				}
			});
			headViewHolder.saveImgBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveImgSetting();
				}
			});
			headViewHolder.portrait.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					isUploadAvatar = true; 
					createDialog();
				}
			});
		}else{
			
			headViewHolder.followBtn.setVisibility(View.VISIBLE);
			
			// An already-followed user shows the unfollow image, so the button always offers the
			// opposite of the current state.
			if(profile.followed){
				headViewHolder.followBtn.setBackgroundResource(R.drawable.beauty_btn_unfollow);
			}else{
				headViewHolder.followBtn.setBackgroundResource(R.drawable.beauty_btn_follow);
			}
			

			headViewHolder.followBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Sends the wanted new state; profile.followed changes only when the 2003
					// reply reports success.
					followUser(!profile.followed);
					startProgress("正在提交数据");
				}
			});
		}
	}
	
	private void saveImgSetting(){
		startProgress();
		// Hands the pending bitmap to the 1004 request; the upload itself happens in
		// handleSubMessage.
		Message msg = getSubMessage(100);
		msg.arg1 = 1004;
		msg.obj = uploadBitmap;
		sendMessageToSub(msg);
	}
	
	private void createDialog(){
		selectorDialog = new AlertDialog.Builder(this)
			.setTitle(isUploadAvatar ? "选择要上传的头像" : "选择要上传的背景图片")
			.setItems(new String[]{"拍摄照片", "相册选择"}, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Logger.d("which=" + which);
					if(which == 0){
						// Camera launch is wrapped because startActivityForResult throws when no
						// app handles the capture intent.
						try {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full image to the shared temp file instead of
							// returning a thumbnail in the result intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, getTmpPhotoUri());
							startActivityForResult(intent, TAKE_PHOTO_RESULT);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(which == 1){
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						startActivityForResult(intent, CHOOSE_FROM_ALBUM_RESULT);
					}
				}
			}).create();
		selectorDialog.show();
	}
	
	public Uri getTmpPhotoUri(){
		// Launching the camera and reading its result both call this, so both see the same fixed
		// file, and each capture overwrites the previous one.
		String path = Constant.BASE_TEMP_DIR + this.getPackageName() + "/tmp.png";
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory() + path));
	}
	
	/**
	 * Clamps the header height to at most half the screen width and then to at least 225 dp, so
	 * the lower bound wins when they conflict: on a 720-pixel screen at density 2, a 300-pixel
	 * image is raised to 360 and then to 450.
	 */
	private void resizeHeaderView(int height){
		ViewGroup.LayoutParams p = headViewHolder.userHeaderView.getLayoutParams();
		int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
		int orgHeight = Integer.valueOf(height);
		if(orgHeight > widthPixels/2)
			orgHeight = widthPixels/2;
		if(orgHeight < Helper.dip2px(this, Float.parseFloat("225")))
			orgHeight = Helper.dip2px(this, Float.parseFloat("225"));
		p.height = orgHeight;
		headViewHolder.userHeaderView.setLayoutParams(p);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("requestCode=" + requestCode + ",resultCode= " + resultCode);
		// Camera result: the photo is read back from the temp file, not from data.
		if ((requestCode == TAKE_PHOTO_RESULT) && (resultCode == RESULT_OK)){
			Uri imgUri = getTmpPhotoUri();
			try{
				// Decoding is bounded to width min(screen, 640) and 1.5 times that height, e.g. a
				// 1080-pixel screen gives 640 by 960.
				int width = Math.min(metrics.widthPixels, 640);
				uploadBitmap = Image.decodeSampleBitmapFromFile(imgUri.getPath(), width, width*3/2);
				handBitmapResult();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(requestCode == CHOOSE_FROM_ALBUM_RESULT && resultCode == RESULT_OK){
			Uri uri = data.getData();
			ContentResolver resolver = getContentResolver();
			try {
				int width = Math.min(metrics.widthPixels, 640);
				uploadBitmap = Image.decodeSampledBitmapFromInputStream(resolver.openInputStream(uri),
						resolver.openInputStream(uri), width, width*3/2);
				handBitmapResult();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Crops the decoded image, previews it in the header, and reveals the save button; nothing is
	 * uploaded until that button is pressed.
	 */
	private void handBitmapResult(){
		if(isUploadAvatar){
			// avatars are cropped to a square
			int size = Math.min(uploadBitmap.getWidth(), uploadBitmap.getHeight());
			// Avatars are cropped square to the shorter side, e.g. 640 by 960 becomes 640 by 640;
			// the avatar upload relies on this when it builds its clip rectangle.
			uploadBitmap = Image.cropBitmap(uploadBitmap, size, size);
			headViewHolder.portrait.setImageBitmap(uploadBitmap);
			headViewHolder.saveImgBtn.setText(R.string.save_avatar_setting);
			headViewHolder.saveImgBtn.setVisibility(View.VISIBLE);
		}else{
			int width, height;
			// Backgrounds are cropped to at most 640 in each dimension, e.g. a 720 by 1280 screen
			// gives 640 by 640.
			width = Math.min(metrics.widthPixels, 640);
			height = Math.min(metrics.heightPixels, 640);
			uploadBitmap = Image.cropBitmap(uploadBitmap, width, height);
			headViewHolder.headerImgView.setImageBitmap(uploadBitmap);
			// The header grows to the new image's height within the same clamp that
			// ImageOnDownload uses.
			resizeHeaderView(uploadBitmap.getHeight());
			headViewHolder.saveImgBtn.setText(R.string.save_image_setting);
			headViewHolder.saveImgBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void followUser(boolean isFollow){
		Message msg = getSubMessage(100);
		msg.arg1 = 1003;
		// The boolean is boxed into obj and unboxed by the 1003 branch of handleSubMessage.
		msg.obj = isFollow;
		sendMessageToSub(msg);
	}
	
	@Override
	public void handleImgMessage(Message msg) {
		doDownloadImg(msg);
	}
	
	@Override
	public void handleSubMessage(Message msg) {
		DroidHttpClient client = app.getHttpClient();
	    // The same user agent is set on the shared client before every request this handler sends.
	    client.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
	    
	    if(msg.what == 100 && msg.arg1 == 1001){
			int page = msg.arg2;
			String url = String.format(Constant.DATA_USER_FEED_URL, profile.user.qingUrl, page);
			JSONObject json = null;
			try {
				json = client.getJSON(url, "utf-8");
	
				// qBlogList is a JSON object keyed by entry, so its values are gathered into an
				// array before they are saved to the database.
				JSONObject jsonObject = json.getJSONObject("qBlogList");
				JSONArray jsonArray = new JSONArray();
				Iterator<String> iterator = jsonObject.keys();
				while(iterator.hasNext()){
					jsonArray.put(jsonObject.getJSONObject(iterator.next()));
				}
				db.saveUserFeeds(jsonArray);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			// The reply is sent even after a failure, with json possibly null; the main side then
			// shows a toast but still reads feeds from the database.
			Message mainMsg = getMainMessage(200);
			mainMsg.arg1 = 2001;
			mainMsg.arg2 = page;
			mainMsg.obj = json;
			sendMessageToMain(mainMsg);
	    }
	    
	    if(msg.what == 100 && msg.arg1 == 1002){
	    	JSONObject json = null;
			try {
				
			    json = client.getJSON(String.format(Constant.DATA_PROFILE_PORTRAIT_URL, (String)msg.obj), "utf-8");
				// profile is assigned here; if the fetch throws, json stays null and the 2002
				// handler falls back to the cached profile.
				profile = db.parseProfile(json);
				db.saveProfile(json);
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Message mainMsg = getMainMessage(200);
			mainMsg.arg1 = 2002;
			mainMsg.obj = json;
			sendMessageToMain(mainMsg);
	    }
	    
	    if(msg.what == 100 && msg.arg1 == 1003){
	    	
	    	boolean isAddCare = (Boolean)msg.obj;
			String url;
			// The add or delete endpoint is chosen from the wanted state and then formatted with
			// the viewed user's qingUrl.
			if(isAddCare)
				url = Constant.SUBMIT_FRIEND_ADD_CARE_URL;
			else
				url = Constant.SUBMIT_FRIEND_DEL_CARE_URL;
			
			List<NameValuePair> dataList = new ArrayList<NameValuePair>();
			dataList.add(new BasicNameValuePair("from", "android"));
			dataList.add(new BasicNameValuePair("mms_flag", "1"));
			dataList.add(new BasicNameValuePair("uname", profile.user.name));
			dataList.add(new BasicNameValuePair("portrait", profile.user.portrait));
			dataList.add(new BasicNameValuePair("bdstoken", hostProfile.bdsToken));
			
			JSONObject json = null;
			try {
				 json = client.postJSON(String.format(url, profile.user.qingUrl), dataList, "utf-8");
				 Logger.d("json=" + json.toString());
				 
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	
			Message mainMsg = getMainMessage(200);
			mainMsg.arg1 = 2003;
			mainMsg.obj = json;
			sendMessageToMain(mainMsg);
	    }
	    
	    if(msg.what == 100 && msg.arg1 == 1004){
	    	JSONObject json = null;
	    	
	    	if(uploadBitmap != null){
				try {
					// The bitmap is written as JPEG at quality 80 to a temp file, which the
					// multipart post sends under field "qPhotoFile0".
					File file = File.createTempFile("upload_picture", ".jpg");
					FileOutputStream stream = new FileOutputStream(file);
					byte[] bytes = Image.getByteStream(uploadBitmap, Bitmap.CompressFormat.JPEG, 80);
					stream.write(bytes);
					stream.flush();
					stream.close();
					
					List<NameValuePair> imgDataList = new ArrayList<NameValuePair>();
	
					imgDataList.add(new BasicNameValuePair("from", "wiseclient"));
					imgDataList.add(new BasicNameValuePair("bdstoken", hostProfile.bdsToken));
					imgDataList.add(new BasicNameValuePair("isAavatar", isUploadAvatar ? "1" : "0"));
					imgDataList.add(new BasicNameValuePair("MAX_FILE_SIZE", "1000000"));
				
		    		JSONObject jsonUpload = client.postFileJSON(Constant.SUBMIT_UPLOAD_PIC_URL, 
		    				"qPhotoFile0", file, imgDataList);
					
		    		// A non-200 http_status marks transport failure; otherwise an errid of 0 means
		    		// the file was stored and a second request applies it.
		    		if(jsonUpload.has("http_status") && jsonUpload.getInt("http_status") != 200){
		    			Toast.makeText(this, R.string.upload_image_fail, Toast.LENGTH_SHORT).show();
		    		}else if(jsonUpload.has("errid")){
		    			if(Integer.parseInt(jsonUpload.getString("errid")) == 0){
		    				
		    				// Background: the returned original URL becomes the "bi" value of the
		    				// theme style, the same key updateHeaderView reads back.
		    				if(!isUploadAvatar){
		    					String picUrl = jsonUpload.getString("original");
			    				Logger.d("customInfo=" + profile.customInfo);
			    				List<NameValuePair> dataList = new ArrayList<NameValuePair>();
			    				dataList.add(new BasicNameValuePair("bdstoken", profile.bdsToken));
			    				JSONObject jsonStyle = new JSONObject();
			    				jsonStyle.put("bi", picUrl);
			    				dataList.add(new BasicNameValuePair("mstyle", jsonStyle.toString()));
			    				json = client.postJSON(Constant.SUBMIT_THEME_URL, dataList, "utf-8");
		    				}else{
		    					List<NameValuePair> dataList = new ArrayList<NameValuePair>();
		    					dataList.add(new BasicNameValuePair("bdstoken", profile.bdsToken));
		    					dataList.add(new BasicNameValuePair("avatar", jsonUpload.getString("id")));
		    					dataList.add(new BasicNameValuePair("original", jsonUpload.getString("id")));
		    					// The clip covers the whole image, e.g. 640 gives "0,0,640,640";
		    					// using the width for both sides holds only because avatars were
		    					// cropped square.
		    					int size = uploadBitmap.getWidth();
		    					dataList.add(new BasicNameValuePair("clip", String.format("0,0,%1$s,%2$s", size, size)));
		    					json = client.postJSON(Constant.SUBMIT_AVATAR_URL, dataList, "utf-8");
		    				}
		    				
		    			}else{
		    				Toast.makeText(this, R.string.upload_image_fail, Toast.LENGTH_SHORT).show();
		    			}
		    		}
		    		
		    		// The temp file is removed only when the upload path finishes without an
		    		// exception.
		    		file.delete();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Message mainMsg = getMainMessage(200);
				mainMsg.arg1 = 2004;
				mainMsg.obj = json;
				sendMessageToMain(mainMsg);
	    	}
	    }
	}
	
	@Override
	public void handleMessageIntent(Intent intent) {
		
	}
	
	@Override
	public void handleMainMessage(Message msg) {
		// Image-loader results arrive under what 200 with arg1 1003 and are passed back to the
		// loader; feed and profile replies use the 2000 range, so they don't collide.
		if(msg.what == 200 && msg.arg1 == 1003){
			imgLoader.setNetImage(msg);
		}

		if(msg.what == 200 && msg.arg1 == 2001){
			int page = msg.arg2;
			JSONObject data = (JSONObject) msg.obj;
			if(data == null || data.equals("")){
				Toast.makeText(this, R.string.no_exists_or_forbiden, Toast.LENGTH_SHORT).show();
			}
			
			// The anchor is the newest shown feed for page 1 and the oldest for later pages; an
			// empty list anchors at id 0.
			Feed feed = new Feed();
			if(adapter.getCount() > 0)
				feed = adapter.getItem(page == 1 ? 0 : adapter.getCount() -1);
			else{
				feed.id = 0;
				feed.postedTime = 0;
			}
				
			if(page == 1){
				updateHeaderView();
				
				List<JSONObject> jsons = db.getNewFeedsByUser(feed.id, 10, profile.user.portrait);
				Logger.d("new feed size = " + jsons.size());
				// Inserting from the last row down to the first at position 0 keeps the database
				// order, e.g. rows A, B, C end up on top as A, B, C.
				for(int i = jsons.size() - 1; i >= 0; i--){
					try {
						adapter.insert(db.parseFeed(jsons.get(i)), 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(jsons.size() > 0)
					Toast.makeText(getApplicationContext(), String.format("有%1$d条动态更新", jsons.size()), Toast.LENGTH_SHORT).show();

				listView.setSelection(0);
				// Ten new rows fill a page, so there may be more and read-more is shown.
				if(jsons.size() == 10)
					adapter.getReadMoreView().setVisibility(View.VISIBLE);
			}else{
				// Later pages append rows older than the anchor; an empty result hides the footer,
				// since nothing remains.
				List<JSONObject> jsons = db.getMoreFeedsByUser(feed.id, 10, profile.user.portrait);
				for(JSONObject json: jsons){
					try {
						adapter.add(db.parseFeed(json));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				adapter.getReadMoreBtn().setText(R.string.click_read_more);
				adapter.getReadMoreBtn().setEnabled(true);
				if(jsons.size() <= 0){
					Toast.makeText(this.getApplicationContext(), "已经没有动态了...", Toast.LENGTH_SHORT).show();
					adapter.getReadMoreView().setVisibility(View.GONE);
				}
					
			}
			
			stopProgress();
		}
		
		if(msg.what == 200 && msg.arg1 == 2002){
			JSONObject json;
			if(msg.obj != null){
				json =  (JSONObject)msg.obj;
				// A qErrorInfo body is a parsed profile: a positive error number or a missing
				// qingUrl (including the text "null") means the user does not exist and the screen
				// closes.
				if(json.has("qErrorInfo")){
					try {
						int errorNo = Integer.parseInt(json.getJSONObject("qErrorInfo").getString("no"));
						String qingUrl = json.getJSONObject("qUserInfo").getString("qingUrl");
						Logger.d("qurl=" + qingUrl);
						if(errorNo > 0 || qingUrl == null || qingUrl.equals("null") || qingUrl.equals("")){
							Toast.makeText(this, R.string.user_no_exists, Toast.LENGTH_SHORT).show();
							finish();
						}else{

							initListView();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(json.has("http_status")){
					try {
						// A 302 status is treated as a missing or forbidden space and closes the
						// screen; any other status only reports failure.
						if(json.getInt("http_status") == 302){
							Toast.makeText(this, R.string.no_exists_or_forbiden, Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
							stopProgress();
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}else{
				// network failed: fall back to the locally cached profile
				 try {
					// No reply body means the fetch failed, so the profile saved by an earlier
					// visit is used if present.
					JSONObject cached = db.getProfileByPortrait(portrait);
					if(cached != null){
						profile = Profile.parseProfile(cached);
						initListView();
					}else{
						Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
						stopProgress();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					stopProgress();
				} catch (Exception e) {
					e.printStackTrace();
					stopProgress();
				}
			}
		}
		
		if(msg.what == 200 && msg.arg1 == 2003){
			JSONObject json;
			if(msg.obj != null){
				json =  (JSONObject)msg.obj;
				
				 if(json.has("errorNo")){
					try {
						int errorNo = Integer.parseInt(json.getString("errorNo"));
						// On success the message is chosen from the state before the flip, then
						// the flag and button image are switched to the new state.
						if(errorNo == 0){
						    int msgResId;
						    if(profile.followed)
						    	msgResId = R.string.del_care_success;
						    else
						    	msgResId = R.string.add_care_success;
						    profile.followed = (!profile.followed);
						    
						    Toast.makeText(this, msgResId, Toast.LENGTH_SHORT).show();
						    if(profile.followed)
						    	headViewHolder.followBtn.setBackgroundResource(R.drawable.beauty_btn_unfollow);
						    else
						    	headViewHolder.followBtn.setBackgroundResource(R.drawable.beauty_btn_follow);
						}else{
							Toast.makeText(this, json.getString("errorMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}    			
			}
			
			stopProgress();
		}
		
		if(msg.what == 200 && msg.arg1 == 2004){
			JSONObject json;
			if(msg.obj != null){
				json =  (JSONObject)msg.obj;
				Logger.d("post theme=" + json.toString());
				if(json.has("errorNo")){
					try {
						int errorNo = Integer.parseInt(json.getString("errorNo"));
						if(errorNo == 0){
						    Toast.makeText(this, R.string.save_setting_success, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(this, json.getString("errorMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			stopProgress();
			// The save button is hidden whatever the outcome, so a failed save needs a new pick to
			// retry.
			headViewHolder.saveImgBtn.setVisibility(View.INVISIBLE);
		}
		
		if(msg.what == 300){
			int type = msg.arg1;
			switch (type) {
			}
		}
	}

	/**
	 * Left button closes the screen; right button opens the profile screen, but only once profile
	 * has been loaded.
	 */
	private void setAppTitle(){
		if(appTitle == null){
			appTitle = new BeautyAppTitle(this);
		}
		appTitle.installAppTitle();
		appTitle.setAppTitleLeftBtnLabel(R.string.return_back);
		appTitle.setOnLeftClickedListener(new BeautyAppTitle.OnLeftClickedListener(){
			@Override
			public void onTitleLeftButtonClicked(View v) {
				finish();
			}
		});
		
		appTitle.setOnRightClickedListener(new BeautyAppTitle.OnRightClickedListener(){
			@Override
			public void onTitleRightButtonClicked(View v) {
				 if(profile != null){
					 Intent intent = new Intent(Constant.PROFILES_INTENT);
					 intent.putExtra("user", profile.user);
					 intent.putExtra("followed", profile.followed);
					 startActivity(intent);
				 }
			}
			
		});
		appTitle.setAppTitleRightBtnLabel(R.string.profile);
	}
	
	/**
	 * Looks up the header's child views once so updateHeaderView and handBitmapResult can reuse
	 * them.
	 */
	static class HeadViewHolder {
		
		ImageView portrait;
		TextView username;
		TextView userDesc;
		Button followBtn;
		Button msgBtn;
		ImageView headerImgView;
		View userHeaderView;
		Button saveImgBtn;
        public HeadViewHolder(View view){
        	portrait = (ImageView)view.findViewById(R.id.portrait);
        	username = (TextView)view.findViewById(R.id.username);
        	userDesc  = (TextView)view.findViewById(R.id.userDesc);   
        	followBtn = (Button)view.findViewById(R.id.followUser);
        	msgBtn = (Button)view.findViewById(R.id.sendMessage);
        	headerImgView = (ImageView)view.findViewById(R.id.photo1);
        	userHeaderView = view.findViewById(R.id.userHeader);
        	saveImgBtn = (Button)view.findViewById(R.id.submit);
        }
    }
	
	/**
	 * Download callback set as the background view's tag; it sizes the header wrapper from the
	 * height stored under the R.id.imgHeight tag.
	 */
	private class ImageOnDownload implements HandlerImgLoader.OnDownload {
		
		private View imgWraperView;
		
		public ImageOnDownload(View imgWraperView){
			this.imgWraperView = imgWraperView;
		}
		
		@Override
		public void onDownload(String imgName, ImageView imgView) {
			int widthPixels = Person.this.getResources().getDisplayMetrics().widthPixels;
			Object height = imgView.getTag(R.id.imgHeight);
			// Without a stored height the wrapper keeps its size; otherwise the same half-width
			// and 225 dp clamp as resizeHeaderView applies.
			if(height != null){
				ViewGroup.LayoutParams p = imgWraperView.getLayoutParams();
				int orgHeight = (Integer)height;
				if(orgHeight > widthPixels/2)
					orgHeight = widthPixels/2;
				if(orgHeight < Helper.dip2px(Person.this, Float.parseFloat("225")))
					orgHeight = Helper.dip2px(Person.this, Float.parseFloat("225"));
				p.height = orgHeight;
				
				imgWraperView.setLayoutParams(p);
			}
		}
		
	}
	
}
