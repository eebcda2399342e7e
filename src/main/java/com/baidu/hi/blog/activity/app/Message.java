/*
 * Shows the user's messages, loading the newest page on open and later pages from a read-more
 * button in the list footer. Requests go to the sub handler as message 100, with arg1 1001 for the
 * first page and 1002 for more. The sub handler fetches JSON and answers with message 200, arg1
 * 2001 or 2002. The main handler adds the qMsglist entries only when qErrorInfo.no is 0, and shows
 * the footer while a reply fills a whole page of MESSAGE_PAGE_NUMBER rows.
 */
package com.baidu.hi.blog.activity.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ImgNetActivity;
import com.baidu.hi.blog.adapter.MessageAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message extends ImgNetActivity {

	private ListView listView;
	private MessageAdapter adapter;
	private BeautyAppTitle appTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.message);
		initMessage();
		setAppTitle();
	}

	/**
	 * init AppTitle
	 */
	private void setAppTitle() {
		if (appTitle == null) {
			appTitle = new BeautyAppTitle(Message.this);
		}
		appTitle.installAppTitle();
		appTitle.getAppTitleLeftBtn().setVisibility(View.VISIBLE);
		appTitle.getAppTitleLeftBtn().setBackgroundResource(
				R.drawable.beauty_btn_menu);
		appTitle.setOnLeftClickedListener(new BeautyAppTitle.OnLeftClickedListener() {

			@Override
			public void onTitleLeftButtonClicked(View v) {
				Message.this.finish();
			}
		});
	}

	/**
	 * init Message data
	 */
	private void initMessage() {
		listView = (ListView) findViewById(android.R.id.list);
		adapter = new MessageAdapter(this, R.layout.message_item);
		adapter.setListView(listView);
		adapter.setFooterView();
		listView.setAdapter(adapter);
		adapter.getReadMoreBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMoreMsg();
				// The button stays disabled until a 2002 reply arrives. If the request throws, an
				// empty reply is sent, which enables it again.
				setReadMoreStatus(true);
			}

		});
		// The first page is requested only once the adapter and its read-more button exist, since
		// both reply handlers use them.
		getNewMsg();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the count lies past the last message row, as the footer
				// does, so it is ignored.
				if (position == adapter.getCount()) {
					return;
				}
				com.baidu.hi.blog.model.Message msg = (com.baidu.hi.blog.model.Message) adapter
						.getItem(position);
				Logger.d("pos=" + position);
				// Type 1 opens the sender's profile, type 5 shows a dialog from the msgType
				// template and the title, type 6 does nothing, and any other type opens a blog
				// entry.
				if (msg.type == 1) {
					Intent intent = new Intent(Constant.PERSON_INTENT);
					intent.putExtra("user", msg.user);
					startActivity(intent);
				} else if (msg.type == 5) {
					String content = MessageAdapter.msgType[msg.type];
					String text = String.format(content, msg.title);
					new AlertDialog.Builder(Message.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.msg_tips).setMessage(text)
							.setPositiveButton(R.string.yes, null).show();
				} else if (msg.type != 6) {
					// The entry comes from the url path: for "x/name/blog/123" the last segment
					// gives cnt_id 123 and the third from last gives qurl "/name".
					String[] uris = msg.url.split("/");
					String blogId = uris[uris.length - 1];
					String qingUrl = uris[uris.length - 3];
					Intent intent = new Intent(Constant.BLOG_INTENT);
					intent.putExtra("cnt_id", blogId);
					intent.putExtra("qurl", "/" + qingUrl);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * While loading, the button is not clickable, so a second page request cannot start before the
	 * reply.
	 */
	private void setReadMoreStatus(boolean isLoading) {
		if (isLoading) {
			adapter.getReadMoreBtn().setText(R.string.feed_on_loading);
			adapter.getReadMoreBtn().setClickable(false);
		} else {
			adapter.getReadMoreBtn().setText(R.string.click_read_more);
			adapter.getReadMoreBtn().setClickable(true);
		}
	}

	/**
	 * get latest Message
	 */
	private void getNewMsg() {
		// The 2001 branch of handleMainMessage stops this progress, and every reply to this
		// request reaches that branch.
		startProgress("数据加载中...");
		android.os.Message msg = getSubMessage(100);
		msg.arg1 = 1001;
		sendMessageToSub(msg);
	}

	/**
	 * get more message
	 */
	private void getMoreMsg() {
		android.os.Message msg = getSubMessage(100);
		msg.arg1 = 1002;
		sendMessageToSub(msg);
	}

	@Override
	public void handleImgMessage(android.os.Message msg) {
	}

	@Override
	public void handleSubMessage(android.os.Message msg) {
		DroidHttpClient httpClient = app.getHttpClient();
		httpClient
				.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");

		if (msg.what == 100
				&& msg.arg1 == 1001) {
			android.os.Message mainMsg = getMainMessage(200);
			mainMsg.arg1 = 2001;
			// obj starts as an empty object, so after any exception the main handler still gets a
			// JSONObject, finds no qErrorInfo and takes its else branch.
			mainMsg.obj = new JSONObject();
			try {
				// Page 0 is the first load; the second argument is the current time in
				// milliseconds.
				JSONObject json = httpClient.getJSON(
						String.format(Constant.DATA_MESSAGE_URL, 0, new Date().getTime())
						, "utf-8");
				Logger.d("#@@:" + json.toString());
				mainMsg.obj = json;

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendMessageToMain(mainMsg);
		}

		if (msg.what == 100
				&& msg.arg1 == 1002) {
			//计算当前的页码
			int page = adapter.getCount() / Constant.MESSAGE_PAGE_NUMBER;
			android.os.Message mainMsg = getMainMessage(200);
			mainMsg.arg1 = 2002;
			mainMsg.obj = new JSONObject();
			try {
				// With a page size of 20, 20 loaded rows request page 1 and 40 request page 2; 25
				// rows also give page 1 by integer division.
				JSONObject json = httpClient.getJSON(
						String.format(Constant.DATA_MESSAGE_URL, page, new Date().getTime())
						, "utf-8");
				Logger.d("#@@:" + json.toString());
				mainMsg.obj = json;

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendMessageToMain(mainMsg);
		}
	}

	@Override
	public void handleMainMessage(android.os.Message msg) {
		if (msg.what == 200
				&& msg.arg1 == 2001) {
			JSONObject json = (JSONObject) msg.obj;
			try {
				if (json.has("qErrorInfo")
						&& json.getJSONObject("qErrorInfo").getInt("no") == 0) {
					JSONArray jsonArray = json.getJSONArray("qMsglist");
					// Inserting at index 0 from the last entry backwards keeps server order at the
					// top: [a, b, c] goes in as c, b, a, leaving a, b, c above older rows.
					for (int i = jsonArray.length() - 1; i >= 0; i--) {
						adapter.insert(com.baidu.hi.blog.model.Message
								.parseMeessage(jsonArray.getJSONObject(i)), 0);
					}
					// A full page shows the footer; a shorter one leaves it as it was.
					if (jsonArray.length() == Constant.MESSAGE_PAGE_NUMBER) {
						adapter.getFooterView().setVisibility(View.VISIBLE);
					}
					setReadMoreStatus(false);
				} else {
					Logger.w("User did not login?");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Progress stops even after a parse error. A failed request replies with an empty
			// object, so progress stops then too.
			stopProgress();
		}

		if (msg.what == 200
				&& msg.arg1 == 2002) {
			JSONObject json = (JSONObject) msg.obj;
			try {
				if (json.has("qErrorInfo")
						&& json.getJSONObject("qErrorInfo").getInt("no") == 0) {
					JSONArray jsonArray = json.getJSONArray("qMsglist");
					int j = jsonArray.length();
					for (int i = 0; i < j; i++) {
						adapter.add(com.baidu.hi.blog.model.Message
								.parseMeessage(jsonArray.getJSONObject(i)));
					}
					if (jsonArray.length() == Constant.MESSAGE_PAGE_NUMBER) {
						adapter.getFooterView().setVisibility(View.VISIBLE);
					} else {
						// A short page means no further pages, so the footer is hidden and a toast
						// says so.
						adapter.getFooterView().setVisibility(View.GONE);
						Toast.makeText(this, R.string.has_no_messages, Toast.LENGTH_SHORT).show();
					}
				} else {
					Logger.w("User did not login?");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This runs for every 2002 reply, error or empty ones included, so the button becomes
			// usable again.
			setReadMoreStatus(false);
		}
	}

	@Override
	public void handleMessageIntent(Intent intent) {
	}
	
}
