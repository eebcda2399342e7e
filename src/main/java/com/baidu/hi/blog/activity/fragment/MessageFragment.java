/*
 * Shows system messages in a list with a "read more" footer button, fetching pages of JSON from
 * the network. Loading sends what 100 with arg1 1001 (first page) or 1002 (next page) to the sub
 * side. handleSubMessage fetches the page and always replies 200 with 2001 or 2002, with the JSON
 * in obj or null on failure. handleMainMessage prepends the first page or appends later pages,
 * shows the footer after a full page, and turns the button back on. Tapping an item opens a
 * person, shows a dialog or opens a blog, depending on the message type.
 */
package com.baidu.hi.blog.activity.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.adapter.MessageAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Message;
import com.baidu.hi.blog.net.DroidHttpClient;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 系统消息
 *
 */
public class MessageFragment extends BaseFragment {

    private View messageView;
    private ListView listView;
    private MessageAdapter adapter;

    @Override
    protected View setMainView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageView = inflater.inflate(R.layout.fragment_message, null);
        return messageView;
    }

    @Override
    public void loadContent() {
        setAppTitleCenter("消息");
        initMessage();
    }

    /**
     * 初始化消息
     */
    private void initMessage() {
        listView = (ListView) messageView.findViewById(android.R.id.list);
        adapter = new MessageAdapter(activity, R.layout.message_item);
        adapter.setListView(listView);
        adapter.setFooterView();
        listView.setAdapter(adapter);
        adapter.getReadMoreBtnWrapper().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMoreMsg();
                // The footer button stays unclickable until a reply, or a null reply to a
                // read-more request, sets it back with setReadMoreStatus(false).
                setReadMoreStatus(true);
            }
        });

        getNewMsg();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click at the position equal to the adapter's count is the row after the last
                // message and is ignored.
                if (position != adapter.getCount()) {
                    com.baidu.hi.blog.model.Message msg = (com.baidu.hi.blog.model.Message) adapter
                        .getItem(position);
                    Logger.d("pos=" + position);
                    // Type 1 opens the sender's profile, type 5 shows a dialog built from the
                    // type's format string, type 6 does nothing, and any other type opens a blog.
                    if (msg.type == 1) {
                        Intent intent = new Intent(Constant.PERSON_INTENT);
                        intent.putExtra("user", msg.user);
                        startActivity(intent);
                    } else if (msg.type == 5) {
                        String content = MessageAdapter.msgType[msg.type];
                        String text = String.format(content, msg.title);
                        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.msg_tips).setMessage(text)
                            .setPositiveButton(R.string.yes, null).show();
                    } else if (msg.type == 6) {

                    } else {
                        // The URL needs at least three segments: for a/b/q/blog/123 the last
                        // segment 123 is the cnt_id, and the third from last, q, becomes the qurl
                        // /q.
                        String[] uris = msg.url.split("/");
                        String blogId = uris[uris.length - 1];
                        String qingUrl = uris[uris.length - 3];
                        Intent intent = new Intent(Constant.BLOG_INTENT);
                        intent.putExtra("cnt_id", blogId);
                        intent.putExtra("qurl", "/" + qingUrl);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 设置阅读响应事件
     *
     * @param isLoading
     */
    private void setReadMoreStatus(boolean isLoading) {
        // While loading, the button shows loading text and ignores clicks; otherwise it offers
        // read more again.
        if (isLoading) {
            adapter.getReadMoreBtn().setText(R.string.feed_on_loading);
            adapter.getReadMoreBtnWrapper().setClickable(false);
        } else {
            adapter.getReadMoreBtn().setText(R.string.click_read_more);
            adapter.getReadMoreBtnWrapper().setClickable(true);
        }
    }

    /**
     * 初次加载
     */
    private void getNewMsg() {
        android.os.Message msg = activityHelper.getSubMessage(100);
        // 1001 always fetches page 0, and its reply is prepended to the list.
        msg.arg1 = 1001;
        activityHelper.sendMessageToSub(msg);
    }

    /**
     * 加载更多
     */
    private void getMoreMsg() {
        android.os.Message msg = activityHelper.getSubMessage(100);
        // 1002 derives the page number from how many messages are already shown; its reply is
        // appended.
        msg.arg1 = 1002;
        activityHelper.sendMessageToSub(msg);
    }

    @Override
    public void handleMessageIntent(Intent intent) {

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
            android.os.Message mainMsg = activityHelper.getMainMessage(200);
            mainMsg.arg1 = 2001;
            try {
                // The URL pattern receives the page number and the current time in milliseconds.
                JSONObject json = httpClient.getJSON(String.format(Constant.DATA_MESSAGE_URL,
                    0, (new Date()).getTime()), "utf-8");
                Logger.d("#@@:" + json.toString());
                // On any exception obj stays null, and the main side treats null as a failed load.
                mainMsg.obj = json;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reply is sent even after a failure, so the main side can always hide loading.
            activityHelper.sendMessageToMain(mainMsg);

        }

        if (msg.what == 100
            && msg.arg1 == 1002) {
            // Integer division gives the next page number: with 25 messages and a page size of 10,
            // page is 2.
            int page = adapter.getCount() / Constant.MESSAGE_PAGE_NUMBER;
            android.os.Message mainMsg = activityHelper.getMainMessage(200);
            mainMsg.arg1 = 2002;
            try {
                JSONObject json = httpClient.getJSON(
                    String.format(Constant.DATA_MESSAGE_URL, page, (new Date()).getTime()),
                    "utf-8");
                Logger.d("#@@:" + json.toString());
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
    public void handleMainMessage(android.os.Message msg) {
        if (msg.what == 200 && msg.arg1 == 2001) {
            JSONObject json = (JSONObject) msg.obj;
            if (json == null) {
                hideLoading();
                return;
            }

            try {
                // A page is accepted only when qErrorInfo is present and its no field is 0.
                if (json.has("qErrorInfo")
                    && json.getJSONObject("qErrorInfo").getInt("no") == 0) {
                    JSONArray jsonArray = json.getJSONArray("qMsglist");
                    // 添加新到message
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        adapter.insert(
                            com.baidu.hi.blog.model.Message.parseMeessage(jsonArray.getJSONObject(i)), 0);
                    }
                    // A full page suggests more messages exist, so the footer is shown; a shorter
                    // first page leaves the footer as it was.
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
            // The loading view is hidden even after an error reply; a network failure sends an
            // empty reply, which also hides it.
            hideLoading();
        }

        if (msg.what == 200 && msg.arg1 == 2002) {
            JSONObject json = (JSONObject) msg.obj;
            if (json == null) {
                // A failed fetch turns the button back on so the user can try again.
                setReadMoreStatus(false);
                return;
            }
            try {
                // Replies with a missing or nonzero error number are logged and dropped.
                if (!json.has("qErrorInfo")
                    || json.getJSONObject("qErrorInfo").getInt("no") != 0) {
                    Logger.w("User did not login?");
                    return;
                }

                JSONArray jsonArray = json.getJSONArray("qMsglist");
                int j = jsonArray.length();
                for (int i = 0; i < j; i++) {
                    // 添加新到message
                    adapter.add(com.baidu.hi.blog.model.Message.parseMeessage(jsonArray
                        .getJSONObject(i)));
                }

                // A short page means the last one has been reached: the footer is hidden and a
                // toast says there are no more messages.
                if (jsonArray.length() == Constant.MESSAGE_PAGE_NUMBER) {
                    adapter.getFooterView().setVisibility(View.VISIBLE);
                } else {
                    adapter.getFooterView().setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.has_no_messages, Toast.LENGTH_SHORT).show();
                }
                setReadMoreStatus(false);

                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
