/*
 * Shows one blog post with its comment list, and lets the user reply to the post or to a comment,
 * repost someone else's post, or delete their own. Network work is queued with
 * getSubMessage/sendMessageToSub under what 100, and arg1 picks the job: 1001 loads comments, 1003
 * posts a reply, 1004 loads the post and 1005 deletes it. handleSubMessage stores fetched data in
 * BlogDB and answers through sendMessageToMain. handleMainMessage matches each answer on arg1
 * (2001 to 2005), reads the cached rows back and updates the adapter, title bar and reply form.
 * Reply-target fields are shared between the comment dialog, the text watcher, the send button and
 * the result handler, and isIniHeader is shared by the cached and the fresh path to the post
 * header.
 */
package com.baidu.hi.blog.activity.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.ActivityHelper;
import com.baidu.hi.blog.activity.ImgNetActivity;
import com.baidu.hi.blog.adapter.CommentAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.db.BlogDB;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Comment;
import com.baidu.hi.blog.model.Feed;
import com.baidu.hi.blog.model.Profile;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.hi.blog.widget.titlenav.BeautyAppTitle;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详细页。<br>
 */
@SuppressWarnings("deprecation")
public class Blog extends ImgNetActivity {

    private BeautyAppTitle appTitle = null;
    private Button replyBtn;
    private EditText content;
    private CommentAdapter adapter;
    /**
     * From the "show_reply" extra; when true, the overlay that covers the reply box is hidden from
     * the start so the form can be typed into at once.
     */
    private boolean showReply;
    /**
     * From the "show_cmt" extra; when true, each comment load scrolls the list to position 1, the
     * first row after the post header at position 0.
     */
    private boolean showCmt;

    private BlogDB db;
    private ListView listView;
    private View cmtFormView;
    private String blogId;
    private String qingUrl;
    private Feed feed = null;
    private boolean isIniHeader = false;
    /**
     * True when opened with the "is_music" extra; the left title button then reads as a music
     * logout and broadcasts a music stop before finishing.
     */
    private boolean isNotifiMusic;
    private View cmtFooterView;
    private View focusTouchView;
    /**
     * Sent as parent_id_enc with every reply; it starts as an empty string and no method shown
     * here assigns it.
     */
    private String cmtParentId = "";
    /**
     * Portrait of the commenter being answered, or empty when the reply goes to the post itself;
     * it decides which success toast appears after a reply.
     */
    private String replyeePortrait = "";
    private Profile profile;
    private String replyeeName = "";
    private BlogApplication app;
    private Button readMoreBtn;
    private RelativeLayout readMoreBtnWrapper;
    /**
     * Page size for comment requests and for cache reads. With 5, a fresh load asks for start 0
     * and count 5, and the "more" footer is shown only when the server total is above 5.
     */
    private static int CMT_PER_COUNT = 5;
    private Dialog selectorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the next line.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.blog);
        app = (BlogApplication) BlogApplication.getInstance();
        db = app.getDB();
        profile = app.getHostProfile();

        // The flags and ids read here must be set before the init calls below, which use blogId
        // and qingUrl to build their requests.
        showReply = getIntent().getBooleanExtra("show_reply", false);
        showCmt = getIntent().getBooleanExtra("show_cmt", false);
        blogId = getIntent().getStringExtra("cnt_id");
        qingUrl = getIntent().getStringExtra("qurl");
        isNotifiMusic = getIntent().getBooleanExtra("is_music", false);
        // The cached post is tried first: feed table, then blog table. If one is found, its
        // author's qingUrl replaces the one passed in the intent.
        feed = getCacheFeed();
        if (feed != null)
            qingUrl = feed.actor.qingUrl;

        // The title bar must exist before initCmtListView, because setFeedByCache may run inside
        // it and write the center label.
        setAppTitle();
        initCmtListView();
        initBlogAction();
    }

    /**
     * 初始化文章的回复表单
     */
    private void initBlogAction() {
        cmtFormView = findViewById(R.id.commentForm);
        replyBtn = (Button) cmtFormView.findViewById(R.id.replyBtn);
        content = (EditText) cmtFormView.findViewById(R.id.content);
        focusTouchView = cmtFormView.findViewById(R.id.focusTouchView);
        if (showReply) {
            focusTouchView.setVisibility(View.GONE);
        }

        TextWatcher contentWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Trimmed length decides clickability, so a box holding only spaces leaves the
                // send button unclickable.
                if (s.toString().trim().length() > 0) {
                    replyBtn.setClickable(true);
                } else {
                    replyBtn.setClickable(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                // If the user erases the "@name" mention, the reply target is dropped and the text
                // is sent as a reply to the post itself.
                if (!replyeeName.equals("")) {
                    if (s.toString().indexOf("@" + replyeeName) == -1) {
                        replyeePortrait = "";
                        replyeeName = "";
                    }
                }

            }
        };
        content.addTextChangedListener(contentWatcher);
        replyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = content.getText().toString().trim();
                // The mention is removed before the empty check. For example, "@Tom " trims to
                // "@Tom", becomes "" after replacement, and so shows the not-null toast instead of
                // sending.
                if ((replyeeName.equals("") ? text : text.replace("@" + replyeeName, "")).length() > 0) {
                    submitReply();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.not_null,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 根据文章作者设置标题栏右侧按钮
     */
    private void updateBlogAction() {
        if (feed != null) {
            // The owner is matched by portrait: the host sees Delete, anyone else sees Repost.
            if (profile.user.portrait.equals(feed.actor.portrait)) {
                appTitle.setAppTitleRightBtnLabel(R.string.delete);
            } else {
                appTitle.setAppTitleRightBtnLabel(R.string.repost);
            }
        }
    }

    /**
     * 删除确认框
     */
    private void deleteConfirm() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete_blog).setMessage(R.string.really_delete)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteBlog();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    /**
     * 删除文章
     */
    private void deleteBlog() {
        Message msg = getSubMessage(100);
        // Job 1005 reads feed and profile when it runs; its answer comes back as 2005.
        msg.arg1 = 1005;
        sendMessageToSub(msg);
        startProgress("正在执行操作");
    }

    /**
     * 更新文章详情
     */
    private void updateFeed() {
        startProgress("数据加载中...");
        Message msg = getSubMessage(100);
        msg.arg1 = 1004;
        // Job 1004 reads qingUrl from the instance field, not from this array; the answer comes
        // back as 2004.
        msg.obj = new String[] {
                qingUrl, blogId
        };
        sendMessageToSub(msg);
    }


    /**
     * 提交回复
     */
    private void submitReply() {
        // Without a loaded post there is no author portrait for host_portrait, so the reply is not
        // sent.
        if (feed == null) {
            return;
        }
        startProgress();
        Message msg = getSubMessage(100);
        msg.arg1 = 1003;
        String text = content.getText().toString().trim();
        // Only the mention is removed; the server gets the bare text, and the target is sent
        // separately as replyee_portrait.
        if (!replyeeName.equals("")) {
            text = text.replace("@" + replyeeName, "");
        }
        // Field order is fixed: job 1003 reads indexes 0 to 5 as content, thread id, parent id,
        // replyee portrait, host portrait and token.
        msg.obj = new String[] {
                text, blogId, cmtParentId, replyeePortrait, feed.actor.portrait, profile.bdsToken
        };
        sendMessageToSub(msg);
    }

    /**
     * 初始化评论列表,并向异步线程中添加读取评论和文章的消息
     */
    private void initCmtListView() {
        listView = (ListView) findViewById(android.R.id.list);
        adapter = new CommentAdapter(this, 0);
        adapter.iniImgLoad(imgLoader, imgHandler);
        adapter.setListView(listView);
        adapter.setFooterView();
        readMoreBtn = adapter.getReadMoreBtn();
        readMoreBtnWrapper = adapter.getReadMoreBtnWrapper();
        cmtFooterView = adapter.getFooterView();
        setReadMoreEvent();
        // Cached content is shown first only when there is no usable network, meaning none at all
        // or neither 3G nor Wi-Fi; the two requests below are queued in every case.
        if (!app.isNetworkAvailable() || (!app.is3GNetwork() && !app.isWIFI())) {
            setFeedByCache();
        }
        getNewCmts();
        updateFeed();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the post header and getCount()+1 is the footer. With 5 comments,
                // positions 1 to 5 are comments, so a tap on 3 opens item 2.
                if (position > 0 && position != adapter.getCount() + 1) {
                    final Comment cmt = (Comment) adapter.getItem(position - 1);
                    // A tap on one's own comment does nothing, so a user cannot reply to or open
                    // themselves from here.
                    if (!cmt.user.portrait.equals(profile.user.portrait)) {
                        createDailog(cmt);
                    }
                }
            }
        });
        listView.setItemsCanFocus(true);
    }

    /**
     * 生成评论弹出选择框
     * 
     * @param cmt
     */
    private void createDailog(final Comment cmt) {
        selectorDialog = new AlertDialog.Builder(this)
                .setTitle(Helper.getDisplayUname(cmt.user))
                .setItems(new String[] {
                        "回复Ta的评论", "查看Ta的主页"
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d("which=" + which);
                        if (which == 0) {
                            // The box is prefilled with "@name " and the target fields are set
                            // together; the text watcher clears the target again once that mention
                            // is gone.
                            content.setText("@" + Helper.getDisplayUname(cmt.user) + " ");
                            replyeePortrait = cmt.user.portrait;
                            replyeeName = Helper.getDisplayUname(cmt.user);
                            setTextSelection();
                        }
                        if (which == 1) {
                            Intent intent = new Intent(Constant.PERSON_INTENT);
                            intent.putExtra("portrait", cmt.user.portrait);
                            startActivity(intent);
                        }
                    }
                }).create();
        selectorDialog.show();
    }

    /**
     * 从数据库中读取文章对象
     * 
     * @return
     */
    private Feed getCacheFeed() {
        // Lookups go to the feed table first and the blog table second; if neither has the id, or
        // parsing fails, the result is null.
        JSONObject json = db.getFeedById(blogId);
        if (json == null) {
            json = db.getBlogById(blogId);
        }
        if (json != null) {
            try {
                return Feed.parseFeed(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 根据feed对象给界面赋值
     */
    private void setFeedByCache() {
        if (feed != null) {
            // The center label is built as "<name>的<type label>" using the post type's Chinese
            // name.
            appTitle.setAppTitleCenterLabel(String.format("%1$s的%2$s", Helper.getDisplayUname(feed.actor),
                    feed.type.getChinese()));
            // The adapter is attached only after its header is set, and isIniHeader stops both
            // steps from running twice; later calls only refresh the header.
            if (!isIniHeader) {
                adapter.setHeaderView(feed);
                isIniHeader = true;
                listView.setAdapter(adapter);
            } else {
                adapter.updateHeaderView(feed);
            }
            // Up to CMT_PER_COUNT cached comments are appended; a row that fails to parse is
            // skipped and the rest are still added.
            List<JSONObject> jsons = db.getCmtsById(blogId, CMT_PER_COUNT);
            for (JSONObject json : jsons) {
                try {
                    adapter.add(Comment.parseCmt(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (showCmt) {
                listView.setSelection(1);
            }

        }
    }

    /**
     * 设置评论列表点击更多事件
     */
    private void setReadMoreEvent() {
        readMoreBtnWrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMoreCmts();
                // Both the button and its wrapper stay unclickable until reply 2002 turns them
                // back on, so only one "more" request runs at a time.
                readMoreBtn.setClickable(false);
                readMoreBtnWrapper.setClickable(false);
                readMoreBtn.setText(R.string.feed_on_loading);
            }
        });
    }

    /**
     * 设置应用标题栏
     */
    private void setAppTitle() {
        if (appTitle == null) {
            appTitle = new BeautyAppTitle(this);
        }
        appTitle.installAppTitle();
        // The left label and action depend on isNotifiMusic; the right label is set later by
        // updateBlogAction once the post is known.
        appTitle.setAppTitleLeftBtnLabel(isNotifiMusic ? R.string.logout_music : R.string.return_back);
        appTitle.setOnLeftClickedListener(new BeautyAppTitle.OnLeftClickedListener() {

            @Override
            public void onTitleLeftButtonClicked(View v) {
                // Closing a page opened from the music notification also sends the music stop
                // broadcast.
                if (isNotifiMusic) {
                    Intent intent = new Intent(Constant.MUSIC_RECEIVER_STOP_ACTION);
                    sendBroadcast(intent);
                }
                finish();
            }
        });
        appTitle.setOnRightClickedListener(new BeautyAppTitle.OnRightClickedListener() {

            @Override
            public void onTitleRightButtonClicked(View v) {
                if (feed != null) {
                    // Clicks do nothing until a post is loaded. The host gets a delete
                    // confirmation; others open the repost screen with the post id, qingUrl and
                    // author portrait.
                    if (profile.user.portrait.equals(feed.actor.portrait)) {
                        deleteConfirm();
                    } else {
                        appTitle.setAppTitleRightBtnLabel(R.string.repost);
                        Intent intent = new Intent(Constant.REPOST_INTENT);
                        intent.putExtra("cnt_id", blogId);
                        intent.putExtra("qurl", qingUrl);
                        intent.putExtra("portrait", feed.actor.portrait);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 获取最新的评论。<br>
     * 该方法向子线程放入一个获取最新评论的消息。
     */
    public void getNewCmts() {
        Message msg = getSubMessage(100);
        // arg2 is the start offset and obj marks a fresh load. For true, reply 2001 replaces the
        // top of the list; for false, reply 2002 appends.
        msg.arg1 = 1001;
        msg.arg2 = 0;
        msg.obj = true;
        sendMessageToSub(msg);
    }

    /**
     * 获取更多评论。<br>
     */
    public void getMoreCmts() {
        Message msg = getSubMessage(100);
        msg.arg1 = 1001;
        // The offset is the number of comments already shown. With 5 loaded, the request asks for
        // comments 5 to 9.
        msg.arg2 = adapter.getCount();
        msg.obj = false;
        sendMessageToSub(msg);
    }

    @Override
    public void handleImgMessage(Message msg) {
        doDownloadImg(msg);

    }

    @Override
    public void handleSubMessage(Message msg) {
        DroidHttpClient client = app.getHttpClient();
        // The user agent is set again on the shared client before every job handled here.
        client.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 "
                + "(KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
        if (msg.what == 100 && msg.arg1 == 1001) {
            int start = msg.arg2;
            int totalCount = 0;
            try {
                // Fetched comments go only to the database; the main handler reads them back from
                // there, so the cache is the only channel for the list data.
                JSONObject json = client.getJSON(
                        String.format(Constant.DATA_FEED_COMMENT_URL, blogId, start, CMT_PER_COUNT), "utf-8");
                Logger.i("json=" + json);
                json = json.getJSONObject("qCmtListData");
                // totalCount stays 0 when err_no is non-zero, when no rows came back, or when the
                // request failed; the main side then hides the footer (2001) or keeps it shown
                // (2002).
                if (json.getInt("err_no") == 0 && json.getInt("response_count") > 0) {
                    totalCount = json.getInt("total_count");
                    JSONArray jsonArray = json.getJSONArray("items");
                    db.saveCmts(jsonArray, blogId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Message mainMsg = getMainMessage(200);
            mainMsg.what = 200;
            // The Boolean in obj picks which main-side handler gets the stored comments: true
            // means 2001 (fresh), false means 2002 (more).
            mainMsg.arg1 = ((Boolean) msg.obj) ? 2001 : 2002;
            mainMsg.obj = totalCount;
            Logger.d("totalCount=" + totalCount);
            sendMessageToMain(mainMsg);
        }
        if (msg.what == 100 && msg.arg1 == 1003) {
            JSONObject result = null;
            String[] infos = (String[]) msg.obj;
            List<NameValuePair> dataList = new ArrayList<NameValuePair>();
            dataList.add(new BasicNameValuePair("content", infos[0]));
            dataList.add(new BasicNameValuePair("thread_id_enc", infos[1]));
            dataList.add(new BasicNameValuePair("parent_id_enc", infos[2]));
            dataList.add(new BasicNameValuePair("replyee_portrait", infos[3]));
            dataList.add(new BasicNameValuePair("host_portrait", infos[4]));
            dataList.add(new BasicNameValuePair("bdstoken", infos[5]));
            try {
                // On any caught failure result stays null, and the main side then only stops the
                // progress indicator.
                result = client.postJSON(Constant.SUBMIT_CMT_URL, dataList, "utf-8");
                Logger.d("@@@@@@:" + result.toString());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Message mainMsg = getMainMessage(200);
            mainMsg.arg1 = 2003;
            mainMsg.obj = result;
            sendMessageToMain(mainMsg);
        }
        // 从服务器获取文章详情并更新本地缓存
        if (msg.what == 100 && msg.arg1 == 1004) {
            // Starts as an empty object so the main side always gets a non-null JSONObject. If
            // fetching fails, 2004 finds neither key and falls back to the cache.
            JSONObject json = new JSONObject();
            try {
                json = client.getJSON(String.format(Constant.DATA_BLOG_URL, qingUrl, blogId), "utf-8");
                // When the server answer has no qBlogDetail, this throws and the cache is left as
                // it was, but the raw answer, which may carry http_status, still reaches the main
                // side.
                JSONObject jsonFeed = json.getJSONObject("qBlogDetail");
                db.updateFeed(jsonFeed, blogId);
                db.updateUserFeed(jsonFeed, blogId);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message mainMsg = getMainMessage(200);
            mainMsg.arg1 = 2004;
            mainMsg.obj = json;
            Logger.d("#####:" + json.toString());
            sendMessageToMain(mainMsg);
        }
        if (msg.what == 100 && msg.arg1 == 1005) {
            JSONObject result = null;
            List<NameValuePair> dataList = new ArrayList<NameValuePair>();
            dataList.add(new BasicNameValuePair("mms_flag", "1"));
            // The server is given the loaded post's object id, not blogId.
            dataList.add(new BasicNameValuePair("qbid", feed.object.id));
            dataList.add(new BasicNameValuePair("bdstoken", profile.bdsToken));
            try {
                result = client.postJSON(Constant.SUBMIT_DELETE_BLOG_URL, dataList, "utf-8");
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message mainMsg = getMainMessage(200);
            mainMsg.arg1 = 2005;
            mainMsg.obj = result;
            sendMessageToMain(mainMsg);
        }
    }

    @Override
    public void handleMainMessage(Message msg) {
        // Image results that arrive as what 200 with arg1 1003 are handed to the image loader.
        if (msg.what == 200 && msg.arg1 == 1003) {
            imgLoader.setNetImage(msg);
        }

        /**
         * 新的评论获取以后
         */
        if (msg.what == 200 && msg.arg1 == 2001) {
            // The stored comments are read back from the cache, which job 1001 has just filled.
            int totalCount = (Integer) msg.obj;
            List<JSONObject> jsons = db.getCmtsById(blogId, CMT_PER_COUNT);
            Logger.d("cmt num=" + jsons.size());
            if (jsons.size() > 0) {
                try {
                    // If the last cached row's replyId is not in the adapter, the shown list is
                    // cleared before the new page is added.
                    Comment cmt = Comment.parseCmt(jsons.get(jsons.size() - 1));
                    if (!adapter.hasKey(cmt.replyId)) {
                        adapter.clear();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Rows are inserted at index 0 from last to first, so they keep cache order at the
                // top. For [a,b,c], inserting c, then b, then a gives a,b,c.
                for (int i = jsons.size() - 1; i >= 0; i--) {
                    try {
                        adapter.insert(Comment.parseCmt(jsons.get(i)), 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (showCmt) {
                listView.setSelection(1);
            }
            // The footer is shown only when more comments exist than one page holds. For example,
            // a total of 12 shows it and a total of 5 hides it.
            cmtFooterView.setVisibility(totalCount > CMT_PER_COUNT ? View.VISIBLE : View.GONE);
        }
        /**
         * 获取到更多评论以后的界面处理
         */
        if (msg.what == 200 && msg.arg1 == 2002) {
            int totalCount = (Integer) msg.obj;
            // The cache is read from after the last shown comment's timestamp, giving the next
            // page after what the adapter already holds.
            Comment lastCmt = adapter.getItem(adapter.getCount() - 1);
            List<JSONObject> jsons = db.getCmtsById(blogId, lastCmt.timeStamp, CMT_PER_COUNT);
            for (JSONObject json : jsons) {
                try {
                    adapter.add(Comment.parseCmt(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A total of 0 means the fetch failed, so the footer stays shown. When the count
            // reaches the total, for example 12 of 12, the footer hides and a no-more toast
            // appears.
            if (totalCount > 0 && adapter.getCount() == totalCount) {
                cmtFooterView.setVisibility(View.GONE);
                Toast.makeText(this, R.string.has_no_coments, Toast.LENGTH_SHORT).show();
            } else {
                cmtFooterView.setVisibility(View.VISIBLE);
            }
            // These lines undo the lock set in the "more" click handler, whether or not any rows
            // were added.
            readMoreBtn.setClickable(true);
            readMoreBtnWrapper.setClickable(true);
            readMoreBtn.setText(R.string.click_read_more);
        }
        if (msg.what == 200 && msg.arg1 == 2003
                && msg.obj != null) {
            JSONObject result = (JSONObject) msg.obj;
            try {

                // errorNo arrives as a string; any value above 0 shows the server's errorMsg.
                if (Integer.parseInt(result.getString("errorNo")) > 0) {
                    Toast.makeText(this, result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                } else {
                    // This check must run before the content.setText("") below, because clearing
                    // the box fires the text watcher, which resets replyeePortrait and
                    // replyeeName.
                    if (replyeePortrait == null || replyeePortrait.equals("")) {
                        Toast.makeText(this, R.string.repley_blog_success, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(this, R.string.repley_cmt_success, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The form is reset and the comments reloaded even when the server reports an error. A
            // null result (a network failure) never reaches this block; the block below stops the
            // progress indicator in that case.
            content.setText("");
            setSoftInputVisible(false, 100);
            getNewCmts();
            stopProgress();

        }
        // Job 1003 sends null on a network or parse failure; only the progress indicator is
        // stopped, so the typed text remains.
        if (msg.what == 200 && msg.arg1 == 2003 && msg.obj == null) {
            stopProgress();
        }
        if (msg.what == 200 && msg.arg1 == 2004) {
            JSONObject json = (JSONObject) msg.obj;
            // Fresh data replaces feed and the header. If qBlogDetail is missing, a 302 status
            // closes the page and any other answer falls back to the cache.
            if (json.has("qBlogDetail")) {
                try {
                    JSONObject jsonFeed = json.getJSONObject("qBlogDetail");
                    feed = db.parseFeed(jsonFeed);
                    if (!isIniHeader) {
                        adapter.setHeaderView(feed);
                        isIniHeader = true;
                        listView.setAdapter(adapter);
                        // On this path the label always ends in the fixed word for article, unlike
                        // the cached path, which uses the post type's label.
                        appTitle.setAppTitleCenterLabel(String.format("%1$s的%2$s",
                                Helper.getDisplayUname(feed.actor), "文章"));
                    } else {
                        adapter.updateHeaderView(db.parseFeed(jsonFeed));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateBlogAction();
            } else {
                // A 302 means the post is gone or not visible to this user, so a toast appears and
                // the activity finishes; any other http_status is ignored.
                if (json.has("http_status")) {
                    try {
                        if (json.getInt("http_status") == 302) {
                            Toast.makeText(this, R.string.no_exists_or_forbiden, Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // This is also the path taken by the empty object sent when the detail request
                    // failed.
                    setFeedByCache();
                }
            }
            // Progress stops on every 2004 path, including the 302 finish.
            stopProgress();
        }
        if (msg.what == 200 && msg.arg1 == 2005
                && msg.obj != null) {
            JSONObject result = (JSONObject) msg.obj;
            try {

                if (Integer.parseInt(result.getString("errorNo")) > 0) {
                    Toast.makeText(this, result.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    // After a successful delete, the cached row is removed and other screens are
                    // told through a broadcast limited to the app's permission.
                    db.deleteFeedById(feed.object.id);
                    Intent messageIntent = new Intent("beauty.intent.MESSAGE");
                    messageIntent.putExtra("what", Constant.SERVICE_DELETE_BLOG_CODE);
                    sendBroadcast(messageIntent, ActivityHelper.BROADCAST_PERMISSION);
                    finish();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The music stop broadcast and the end of progress run after any non-null delete
            // answer, even one carrying a server error.
            Intent intent = new Intent(Constant.MUSIC_RECEIVER_STOP_ACTION);
            sendBroadcast(intent);
            stopProgress();
        }
        // A null answer means the delete request failed; the page stays open and only progress
        // stops.
        if (msg.what == 200 && msg.arg1 == 2005 && msg.obj == null) {
            stopProgress();
        }
        if (msg.what == 300) {
            int id = msg.arg1;
        }
    }

    private void setTextSelection() {
        // The cover view is hidden so the reply box can take focus and input.
        focusTouchView.setVisibility(View.GONE);
        CharSequence info = content.getText();
        if (info instanceof Spannable) {
            Spannable spanText = (Spannable) info;
            // The cursor moves to the end of the prefilled "@name " so typing continues after
            // it.
            Selection.setSelection(spanText, info.length());
        }
        // The keyboard opens after 200 ms, giving the selector dialog time to close first.
        setSoftInputVisible(true, 200);
    }

    /**
     * 设置虚拟键盘是不是弹出
     * 
     * @param show
     * @param delay
     */
    private void setSoftInputVisible(boolean show, int delay) {
        // A delay above 0 posts the call on a new Handler; 0 or less runs it at once. Hiding uses
        // the box's window token, so the box must still be attached.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            if (delay > 0) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        imm.showSoftInput(content, 0);
                    }
                }, delay);
            } else {
                imm.showSoftInput(content, 0);
            }
        } else {
            if (delay > 0) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
                    }
                }, delay);
            } else {
                imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
            }
        }
    }

    /**
     * 暂停的时候停掉webview
     */
    @Override
    public void onPause() {
        super.onPause();
        // The adapter may hold a video WebView; when it does, its timers are paused and onPause is
        // called by name through reflection.
        WebView video = adapter.getVideoView();
        if (video != null) {
            // pauseTimers applies to every WebView in the process, not only this one, so onResume
            // must call resumeTimers to undo it.
            video.pauseTimers();
            callReflexWebViewMethod(video, "onPause");
        }
        WebView.disablePlatformNotifications();
    }

    /**
     * 重新resume的时候恢复webview
     */
    @Override
    public void onResume() {
        super.onResume();
        WebView video = adapter.getVideoView();
        if (video != null) {
            video.resumeTimers();
            callReflexWebViewMethod(video, "onResume");
        }
        WebView.enablePlatformNotifications();
    }

    /**
     * 销毁时停掉webview
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the video WebView is destroyed here; the adapter keeps its reference.
        WebView video = adapter.getVideoView();
        if (video != null) {
            video.destroy();
        }
    }

    /**
     * 反射调用webview方法
     * 
     * @param webView
     * @param name
     */
    public void callReflexWebViewMethod(WebView webView, String name) {
        if (webView != null) {
            try {
                // The method is looked up by name with no parameters, so on a platform whose
                // WebView has no such public method this logs NoSuchMethodException and does
                // nothing else.
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                Logger.e("No such method:" + name, e);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleMessageIntent(Intent intent) {
        // Only the music status code is handled; the status value is passed to the adapter to turn
        // its music controls on or off.
        if (intent.getIntExtra("what", 0) == Constant.SERVICE_MUSIC_STATUS_CODE) {
            int status = intent.getIntExtra("music_status", 0);
            Logger.d("callback status=" + status);
            adapter.setMusicActionClickabled(status);
        }

    }
}
