/*
 * Lets the user pick a place and returns it to the calling screen as an activity result. Nearby
 * points come from the Baidu location client: a fix that changes both stored coordinates stores
 * them and asks for points of interest, which onReceivePoi appends to the list. Typing two or more
 * trimmed characters sends message 100/1001 to the sub handler. The sub handler fetches a place
 * search built from the keyword and the stored coordinates and returns the raw text as message
 * 200/2001. The main handler then replaces the list with the parsed results.
 */
package com.baidu.hi.blog.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ImgNetActivity;
import com.baidu.hi.blog.adapter.LocationAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location extends ImgNetActivity {

	private LocationAdapter adapter; 

	private ListView listView;
	
	private LocationClient client;

	private LocationClientOption option;

	private BeautyAppTitle appTitle;
	
	/**
	 * Only onReceiveLocation updates these, and both stay 0.0 until then, so a keyword search
	 * typed before the first fix sends 0.0, 0.0.
	 */
	private double latitude;
	
	private double lontitude;
	
	private EditText keywordText;
	
	private Button cleanKeywrod;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.feed_pub_location);
		initLocView();
		initLocation();
		initSearch();
		setAppTitle();
	}

	private void initSearch() {
		keywordText = (EditText) findViewById(R.id.keyword);
		cleanKeywrod = (Button) findViewById(R.id.cleanKeywrod);
		cleanKeywrod.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which hides this button and skips the
				// search because the trimmed length is 0; the list is then emptied and refilled by
				// a fresh POI request.
				keywordText.setText("");
				adapter.clear();
				client.requestPoi();
				cleanKeywrod.setVisibility(View.INVISIBLE);
			}
		});
		
		//set EditText change listener
		TextWatcher keywordWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setCleanStatus();
				// Every edit that leaves at least two trimmed characters starts a new search: " a
				// " trims to length 1 and does nothing, while "ab" searches.
				if(filterTextSize()) {
					getPlaceData();
				}
			}

			private void setCleanStatus() {
				if(keywordText.getText().toString().trim().length() > 0) {
					cleanKeywrod.setVisibility(View.VISIBLE);
				} else {
					cleanKeywrod.setVisibility(View.INVISIBLE);
				}
				
			}

			private boolean filterTextSize() {
				if(keywordText.getText().toString().trim().length() >= 2) 
					return true;
				return false;
			}
			
		};
		keywordText.addTextChangedListener(keywordWatcher);
		
	}

	private void initLocView() {
		listView = (ListView) findViewById(android.R.id.list);
		adapter = new LocationAdapter(this, 0);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				com.baidu.hi.blog.model.Location loc = (com.baidu.hi.blog.model.Location) adapter.getItem(position);
				// The result carries name, address, latitude and lontitude under those keys with
				// TEXT_LOCATION_RESULT_CODE, then the screen closes.
				Intent intent = new Intent();
				intent.putExtra("name", loc.name);
				intent.putExtra("address", loc.address);
				intent.putExtra("latitude", loc.latitude);
				intent.putExtra("lontitude", loc.lontitude);
				setResult(Constant.TEXT_LOCATION_RESULT_CODE, intent);
				finish();
			}
		});
	}
	
	/**
	 * Appends without clearing, so POI replies add to the rows already shown; a JSONException ends
	 * the loop but keeps the rows added before it.
	 */
	private void parseLocs(JSONArray jsonArray) throws JSONException {
		int j = jsonArray.length();
		for(int i=0; i<j; i++) {
			adapter.add(com.baidu.hi.blog.model.Location.parseLocation(jsonArray.getJSONObject(i)));
		}
	}
	
	/**
	 * handleMainMessage clears the adapter before this runs, so search results replace the list.
	 */
	private void parsePlaces(JSONArray jsonArray) throws JSONException {
		int j = jsonArray.length();
		for(int i=0; i<j; i++) {
			adapter.add(com.baidu.hi.blog.model.Location.parsePlace(jsonArray.getJSONObject(i)));
		}
	}

	private void initLocation() {
		client = new LocationClient(this);
		
		option = new LocationClientOption();

		option.setOpenGps(true);
		
		option.setCoorType("bd09ll");
	
		option.setPriority(LocationClientOption.NetWorkFirst);
		
		option.setProdName(Constant.LOC_PROD_NAME);
		
		option.setScanSpan(1000);
		
		// Each POI reply is asked to hold up to 30 points within a distance of 5000, with extra
		// info.
		option.setPoiNumber(30);
		
		option.setPoiDistance(5000);
		
		option.setPoiExtraInfo(true);
		
		client.setLocOption(option);
		
		client.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation location) {
				if (location.hasPoi()) {
					String poiInfo = location.getPoi();
					Logger.d(poiInfo);
					try {
						JSONObject json = new JSONObject(poiInfo);
						// The POI text is a JSON object whose "p" array holds the points; a parse
						// error is only printed.
						parseLocs(json.getJSONArray("p")); 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Logger.d("has none Poi.");
				}
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				
				// Only location type 161 adds a "current position" row. Each such fix asks for a
				// row at the top and checks it; the adapter keeps only the first, as such a row
				// has no uid.
				if (location != null && location.getLocType() == 161) {
					Logger.d("code: " + location.getLocType());
					com.baidu.hi.blog.model.Location currLoc = new com.baidu.hi.blog.model.Location();
					currLoc.latitude = location.getLatitude();
					currLoc.lontitude = location.getLongitude();
					currLoc.address = "当前所在位置";
					currLoc.name = location.getAddrStr();
					adapter.insert(currLoc, 0);
					listView.setItemChecked(0, true);
				}
				// onDestroy sets client to null, so later callbacks request no POIs.
				if (location != null && client != null) {
					// Both coordinates must differ: from 0.0, 0.0 a fix at 39.9, 116.4 is stored
					// and requests POIs, but a later fix changing only the latitude is ignored.
					if (latitude != location.getLatitude() && lontitude != location.getLongitude()) {
						latitude = location.getLatitude();
						lontitude = location.getLongitude();
						client.requestPoi();
					}
				}
			}
		});
		
		client.start();
	}
	
	private void getPlaceData() {
		// These values must match the what 100 and arg1 1001 check in handleSubMessage, or the
		// search is dropped.
		android.os.Message msg = getSubMessage(100);
		msg.arg1 = 1001;
		sendMessageToSub(msg);
	}

	@Override
	public void onDestroy() {
		if (client != null && client.isStarted()) {
			client.stop();
			client = null;
		}
		super.onDestroy();
	}
	
	/**
	 * init AppTitle
	 */
	private void setAppTitle() {
		if(appTitle == null) {
			appTitle = new BeautyAppTitle(this);
		}
		appTitle.installAppTitle();
		appTitle.setAppTitleLeftBtnLabel(R.string.return_back);
		appTitle.setOnLeftClickedListener(new BeautyAppTitle.OnLeftClickedListener() {

			@Override
			public void onTitleLeftButtonClicked(View v) {
				Location.this.finish();
			}
		});
	}
	
	@Override
	public void handleImgMessage(android.os.Message msg) {}

	@Override
	public void handleSubMessage(android.os.Message msg) {
		String url = Constant.DATA_MAP_POI_URL;
		// This local DroidHttpClient hides the LocationClient field of the same name inside this
		// method.
		DroidHttpClient client = app.getHttpClient();
		String data = null;
		android.os.Message mainMsg = getMainMessage(200);
		if (msg.what == 100 && msg.arg1 == 1001) {
			try {
				// Format arguments go in the order encoded keyword, latitude, lontitude, 2000; on
				// IOException data stays null and is still sent.
				data = client.getString(String.format(url, URLEncoder.encode(keywordText.getText().toString().trim(), "utf-8"), latitude,
						lontitude, 2000), "utf-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			mainMsg.arg1 = 2001;
			mainMsg.obj = data;
			sendMessageToMain(mainMsg);
		}
	}

	@Override
	public void handleMainMessage(android.os.Message msg) {
		// obj is null when the place request failed
		if (msg.what == 200 && msg.arg1 == 2001 && msg.obj != null) {
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				// Only a status of "OK" replaces the list; any other status keeps the current
				// rows, and a missing key throws JSONException, which is printed.
				if (json.getString("status").equals("OK")) {
					adapter.clear();
					parsePlaces(json.getJSONArray("results"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void handleMessageIntent(Intent intent) {}

}
