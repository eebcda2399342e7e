/*
 * Shows one user's personal space: a profile header above a paged feed list, and for the logged-in
 * user's own space it lets them replace the avatar or header background image. UI code posts
 * messages with what 100 and arg1 1001 to 1004 to handleSubMessage, which does the HTTP and
 * database work. Each branch answers with what 200 and the matching code from 2001 to 2004, which
 * handleMainMessage turns into view updates. The order is fixed: loadContent requests the profile
 * (1002), a usable 2002 result runs initListView, and that requests page 1 (1001), whose 2001
 * result fills the header. The profile field is written on the sub side and read on the main side,
 * while uploadBitmap and isUploadAvatar carry a picked image from the picker flow to the upload.
 */
package com.baidu.hi.blog.activity.fragment;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.adapter.FeedAdapter;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.graphics.HandlerImgLoader;
import com.baidu.hi.blog.graphics.Image;
import com.baidu.hi.blog.graphics.ImageManager;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Actor;
import com.baidu.hi.blog.model.Feed;
import com.baidu.hi.blog.model.Profile;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.hi.blog.widget.titlenav.BeautyCustomAppTitle;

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

/**
 * 个人空间基本信息
 */
public class PersonFragment extends BaseFragment {
    /**
     * Holds the header-row views found in person_header so updateHeaderView and the image-result
     * code can reach them without repeated lookups; a new holder is built on each setHeaderView
     * call.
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

        public HeadViewHolder(View v) {
            portrait = (ImageView) v.findViewById(R.id.portrait);
            username = (TextView) v.findViewById(R.id.username);
            userDesc = (TextView) v.findViewById(R.id.userDesc);

            followBtn = (Button) v.findViewById(R.id.followUser);
            msgBtn = (Button) v.findViewById(R.id.sendMessage);
            headerImgView = (ImageView) v.findViewById(R.id.photo1);
            userHeaderView = (View) v.findViewById(R.id.userHeader);
            saveImgBtn = (Button) v.findViewById(R.id.submit);
        }

    }

    private ListView listView;
    /**
     * Portrait id of the user being shown, taken from the "user" Actor extra; it keys the profile
     * request and the cached-profile fallback in the 2002 branch.
     */
    private String portrait;

    private HeadViewHolder headViewHolder;
    /**
     * Last page number requested; getFeedsByPage sets it when the request is sent, not when its
     * result arrives, and the read-more button asks for currPage + 1.
     */
    private int currPage = 1;

    /**
     * Chooses what a picked image replaces: true for the avatar, false for the header background.
     * It is read by the dialog title, by handBitmapResult's crop and by the upload in the 1004
     * branch.
     */
    private boolean isUploadAvatar = false;
    private Dialog selectorDialog;
    public final static int TAKE_PHOTO_RESULT = 1;
    public final static int CHOOSE_FROM_ALBUM_RESULT = 2;
    private FeedAdapter adapter;
    /**
     * Decoded and cropped image waiting to be saved; set in onActivityResult and handBitmapResult,
     * and written to a temp file by the 1004 branch.
     */
    private Bitmap uploadBitmap;
    private DisplayMetrics metrics;
    /**
     * Profile of the logged-in user; comparing its portrait with the shown profile decides between
     * editing controls and the follow button, and its bdsToken signs the follow and upload
     * requests.
     */
    private Profile hostProfile;
    /**
     * Profile of the shown user, assigned in the 1002 branch or from the cached copy in the 2002
     * branch; initListView, updateHeaderView and the feed branches all dereference it, so they
     * must not run before a usable 2002 result.
     */
    private Profile profile;


    @Override
    protected View setMainView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Kept because setHeaderView inflates the header row later with the same inflater.
        this.inflater = inflater;
        this.slideMainView = inflater.inflate(R.layout.fragment_person, null);
        return this.slideMainView;
    }

    /**
     * 加载内容
     */
    @Override
    public void loadContent() {
        // Read later to bound the size of decoded and cropped upload images.
        metrics = activity.getResources().getDisplayMetrics();
        hostProfile = app.getHostProfile();

        // The profile is requested only when the bundle carries a user; without one nothing is
        // loaded.
        Actor user = activity.getBundle().getParcelable("user");
        if (user != null) {
            portrait = user.portrait;
            getUserProfile(portrait);
        }

    }

    @Override
    public void handleMessageIntent(Intent intent) {

    }

    protected LayoutInflater inflater;
    protected View slideMainView;
    /**
     * Shows locally stored feeds for the user first, then asks the network for page 1. It reads
     * profile.user.portrait, so profile must already be set. The header view is added before
     * setAdapter is called on the list.
     */
    private void initListView() {

        // Starts empty so a JSON parse failure still gives the adapter a valid, empty list.
        List<Feed> feedList = new ArrayList<Feed>();
        try {
            feedList = db.parseFeeds(db.getNewFeedsByUser(0, 10, profile.user.portrait));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new FeedAdapter(activity, 0, feedList);
        adapter.iniImgLoad(imgLoader, imgHandler);

        adapter.setUserClickable(false);
        Logger.d("feedList:" + adapter.getCount());

        listView = (ListView) slideMainView.findViewById(android.R.id.list);
        adapter.setListView(listView);
        adapter.setFooterView();
        // Exactly 10 stored feeds, the page size requested, means more may exist, so the read-more
        // footer is shown; fewer means the list is already complete.
        if (feedList.size() == 10) {
            adapter.getReadMoreView().setVisibility(View.VISIBLE);
        }
        setHeaderView();

        listView.setAdapter(adapter);

        adapter.getReadMoreBtnWrapper().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Taps on an empty list are ignored; otherwise the button is disabled
                        // until the 2001 result re-enables it, so one tap cannot queue several
                        // page requests.
                        if (adapter.getCount() > 0) {
                            adapter.getReadMoreBtn().setEnabled(false);
                            adapter.getReadMoreBtnWrapper().setClickable(false);
                            adapter.getReadMoreBtn().setText(R.string.feed_on_loading);
                            getFeedsByPage(currPage + 1);
                        }
                    }
                });

        // Refreshes page 1 from the network; its 2001 result also fills the header through
        // updateHeaderView.
        getFeedsByPage(1);

    }

    /**
     * 加载指定页的动态
     * @param page 页码
     */
    public void getFeedsByPage(int page) {
        // handleSubMessage reads arg1 1001 as a feed-page request with the page number in arg2;
        // its answer comes back as 2001.
        Message msg = activityHelper.getSubMessage(100);
        msg.arg1 = 1001;
        msg.arg2 = page;
        currPage = page;
        activityHelper.sendMessageToSub(msg);
    }

    private void getUserProfile(String portrait) {
        // arg1 1002 asks for the profile, with the portrait string in obj; the answer comes back
        // as 2002.
        Message msg = activityHelper.getSubMessage(100);
        msg.arg1 = 1002;
        msg.obj = portrait;
        activityHelper.sendMessageToSub(msg);
    }

    private void setHeaderView() {
        // The header is added as non-selectable (isSelectable false), so the feed rows in the list
        // come after it.
        View headerView = inflater.inflate(R.layout.person_header, null);
        headViewHolder = new HeadViewHolder(headerView);
        listView.addHeaderView(headerView, null, false);
    }

    /**
     * 获取缩略图
     * @param url 图片地址
     * @return 缩略图
     */
    public String getThumbUrl(String url) {
        // Asks for an image scaled to the screen width; on a 1080-pixel-wide screen the size spec
        // becomes "w1080".
        int scrWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        return ImageManager.getTimgUrl(url, String.format("w%1$d", scrWidth));
    }

    /**
     * Fills the header from profile and sets up its listeners. It is called for every page-1
     * result, so each refresh rewrites the header and re-registers the listeners.
     */
    private void updateHeaderView() {
        headViewHolder.userHeaderView.setVisibility(View.VISIBLE);
        headViewHolder.username.setText(Helper.getDisplayUname(profile.user));

        imgLoader.reqNetImage(profile.avatar110, 2, headViewHolder.portrait, imgHandler);

        headViewHolder.userDesc.setText(String.format("%1$s  %2$d岁   %3$s", profile.getSex(),
                profile.age, profile.province));

        // Uses the space name when it is non-null and non-empty; otherwise it shows the display
        // name followed by "的空间".
        appTitle.setAppTitleCenterLabel(profile.spaceName != null && !profile.spaceName.equals("")
                                        ? profile.spaceName
                                        : Helper.getDisplayUname(profile.user) + "的空间");

        // The right title button opens the profile screen, passing the user and the current follow
        // state.
        setAppRightTitle(0, R.string.profile, new BeautyCustomAppTitle.OnRightClickedListener() {
            @Override
            public void onTitleRightButtonClicked(View view) {
                Intent intent = new Intent(Constant.PROFILES_INTENT);
                intent.putExtra("user", profile.user);
                intent.putExtra("followed", profile.followed);
                startActivity(intent);

            }
        }, 1);

        if (profile.customInfo != null) {
            try {
                // The "mstyle" value is itself a JSON string whose "bi" key holds the background
                // URL; if mstyle is missing, the JSONException is caught below and the default
                // header stays.
                JSONObject jsonStyle = new JSONObject(profile.customInfo.getString("mstyle"));
                String bgUrl = null;
                if (jsonStyle.has("bi")) {
                    bgUrl = jsonStyle.getString("bi");
                }
                if (bgUrl != null && !bgUrl.equals("")) {
                    // The tag carries an ImageOnDownload callback bound to the header wrapper; its
                    // onDownload resizes that wrapper from the image's height tag.
                    headViewHolder.headerImgView.setTag(new ImageOnDownload(headViewHolder.userHeaderView));
                    imgLoader.reqNetImage(this.getThumbUrl(bgUrl), 2, headViewHolder.headerImgView, imgHandler);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // In the user's own space, the follow button is hidden, a tap on the header picks a
        // background, a tap on the portrait picks an avatar, and Save uploads the result. For any
        // other user the follow button toggles following.
        if (hostProfile.user.portrait.equals(profile.user.portrait)) {
            headViewHolder.followBtn.setVisibility(View.GONE);
            headViewHolder.userHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isUploadAvatar = false;
                    createDialog();
                }
            });
            headViewHolder.saveImgBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveImgSetting();
                }
            });

            headViewHolder.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isUploadAvatar = true;
                    createDialog();
                }
            });

        } else {
            headViewHolder.followBtn.setVisibility(View.VISIBLE);
            if (profile.followed) {
                headViewHolder.followBtn.setBackgroundResource(R.drawable.beauty_btn_unfollow);
            } else {
                headViewHolder.followBtn.setBackgroundResource(R.drawable.beauty_btn_follow);
            }
            headViewHolder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the opposite of the current state; profile.followed is flipped only
                    // after a successful 2003 reply.
                    followUser(!profile.followed);
                    activityHelper.startProgress("正在提交数据");
                }
            });

        }


    }

    /**
     * The progress indicator started here is stopped when the 2004 result is handled; the 1004
     * branch reads the uploadBitmap field directly.
     */
    private void saveImgSetting() {
        activityHelper.startProgress();
        Message msg = activityHelper.getSubMessage(100);
        msg.arg1 = 1004;
        msg.obj = uploadBitmap;
        activityHelper.sendMessageToSub(msg);
    }

    private void createDialog() {
        selectorDialog =
                new AlertDialog.Builder(activity)
                        .setTitle(isUploadAvatar ? "选择要上传的头像" : "选择要上传的背景图片")
                        .setItems(
                                new String[] {"拍摄照片", "相册选择"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logger.d("which=" + which);
                                        //根据选择运行不同的命令
                                        if (which == 0) {
                                            try {
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                // The camera writes the full image to the temp path,
                                                // and onActivityResult reads the same path back
                                                // through getTmpPhotoUri.
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, getTmpPhotoUri());
                                                startActivityForResult(intent, TAKE_PHOTO_RESULT);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        if (which == 1) {
                                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                                            intent.setType("image/*");
                                            startActivityForResult(intent, CHOOSE_FROM_ALBUM_RESULT);
                                        }
                                    }

                                }).create();
        selectorDialog.show();

    }

    /**
     * 获取临时图片Uri
     */
    public Uri getTmpPhotoUri() {
        // Builds the path from the external storage directory, BASE_TEMP_DIR, the package name and
        // "/tmp.png". It is the same on every call, so the capture and the later read agree, and
        // each new capture overwrites the last.
        String uploadIconDir =
                Constant.BASE_TEMP_DIR + activity.getPackageName() + "/tmp.png";
        return Uri.fromFile(new File(
                Environment.getExternalStorageDirectory() + uploadIconDir));
    }

    /**
     * Caps the header height at half the screen width, then raises it to at least 225dp. On a
     * 720-pixel-wide screen a 500-pixel image is cut to 360. The minimum check runs last, so it
     * wins when 225dp is larger than half the width.
     */
    private void resizeHeaderView(int height) {
        ViewGroup.LayoutParams p = headViewHolder.userHeaderView.getLayoutParams();
        int scrWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        int imgHeight = Integer.valueOf(height);
        if (imgHeight > scrWidth / 2) {
            imgHeight = scrWidth / 2;
        }
        if (imgHeight < Helper.dip2px(activity, Float.parseFloat("225"))) {
            imgHeight = Helper.dip2px(activity, Float.parseFloat("225"));
        }
        p.height = imgHeight;
        headViewHolder.userHeaderView.setLayoutParams(p);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("requestCode=" + requestCode + ",resultCode= " + resultCode);
         if (requestCode == TAKE_PHOTO_RESULT && resultCode == Activity.RESULT_OK) {
                Uri imgUri = getTmpPhotoUri();
                try {
                    // Decode bounds are min(screen width, 640) wide and 1.5 times that high. A
                    // 1080-pixel screen gives 640×960, a 480-pixel screen gives 480×720.
                    int imgWdith = Math.min(metrics.widthPixels, 640);
                    uploadBitmap = Image.decodeSampleBitmapFromFile(imgUri.getPath(),
                            imgWdith, imgWdith * 3 / 2);
                    handBitmapResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }

         }

         if (requestCode == CHOOSE_FROM_ALBUM_RESULT && resultCode == Activity.RESULT_OK) {
             // The picked image's URI; the decoder receives two separately opened streams on it.
             Uri uri = data.getData();
             ContentResolver cr = activity.getContentResolver();
             try {
                 int imgWdith = Math.min(metrics.widthPixels, 640);
                 uploadBitmap = Image.decodeSampledBitmapFromInputStream(cr.openInputStream(uri),
                         cr.openInputStream(uri), imgWdith, imgWdith * 3 / 2);
                 handBitmapResult();
             } catch (FileNotFoundException e) {
               e.printStackTrace();
            }

         }

        // Request codes this fragment does not handle fall through to the superclass unchanged.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For an avatar, crops a square the size of the shorter side, so a 640×960 bitmap becomes
     * 640×640. For a background, crops to min(screen width, 640) by min(screen height, 640) and
     * resizes the header to the result. Both paths show the Save button with matching text.
     */
    private void handBitmapResult() {
        if (isUploadAvatar) {
            int width = uploadBitmap.getWidth();
            int height = uploadBitmap.getHeight();
            int imgWidth = Math.min(width, height);
            uploadBitmap = Image.cropBitmap(uploadBitmap, imgWidth, imgWidth);
            headViewHolder.portrait.setImageBitmap(uploadBitmap);
            headViewHolder.saveImgBtn.setText(R.string.save_avatar_setting);
            headViewHolder.saveImgBtn.setVisibility(View.VISIBLE);
        } else {
            int imgWdith = Math.min(metrics.widthPixels, 640);
            int imgHeight = Math.min(metrics.heightPixels, 640);
            uploadBitmap = Image.cropBitmap(uploadBitmap, imgWdith, imgHeight);
            headViewHolder.headerImgView.setImageBitmap(uploadBitmap);
            resizeHeaderView(uploadBitmap.getHeight());
            headViewHolder.saveImgBtn.setText(R.string.save_image_setting);
            headViewHolder.saveImgBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends arg1 1003 with the desired state boxed as a Boolean in obj; the reply comes back as
     * 2003.
     */
    private void followUser(final boolean isFollow) {
       Message msg = activityHelper.getSubMessage(100);
       msg.arg1 = 1003;
       msg.obj = isFollow;
       activityHelper.sendMessageToSub(msg);
    }
    /**
     * Resizes a wrapper view after its image arrives, using the height stored under R.id.imgHeight
     * on the ImageView. It applies the same half-width cap and 225dp minimum as resizeHeaderView,
     * and leaves the wrapper alone when no height tag is set.
     */
    private class ImageOnDownload implements HandlerImgLoader.OnDownload {
        private View imgWraperView;

        public ImageOnDownload(View imgWraperView) {
            this.imgWraperView = imgWraperView;
        }

        @Override
        public void onDownload(String taskName, ImageView imageView) {
            int scrWidth = activity.getResources().getDisplayMetrics().widthPixels;
            Object height = imageView.getTag(R.id.imgHeight);
            if (height != null) {
                ViewGroup.LayoutParams p = imgWraperView.getLayoutParams();
                int imgHeight = (Integer) height;
                if (imgHeight > scrWidth / 2) {
                    imgHeight = scrWidth / 2;
                }
                if (imgHeight < Helper.dip2px(activity, Float.parseFloat("225"))) {
                    imgHeight = Helper.dip2px(activity, Float.parseFloat("225"));
                }
                p.height = imgHeight;
                imgWraperView.setLayoutParams(p);
            }
        }

    }

    /**
     * 处理图片下载
     */
    @Override
    public void handleImgMessage(Message msg) {
        // Image-download messages are passed to activityHelper unchanged.
        activityHelper.doDownloadImg(msg);
    }

    /**
     * Handles requests with what 100. Each branch does its network and database work, then posts a
     * what 200 message whose arg1 is the request code plus 1000, for example 1001 to 2001. When a
     * request fails before a reply is parsed, the result's obj is null.
     */
    @Override
    public void handleSubMessage(Message msg) {
        DroidHttpClient c = app.getHttpClient();
        // Sets the user agent on the shared client before each request.
        c.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");

        if (msg.what == 100 && msg.arg1 == 1001) {
            int page = msg.arg2;
            // The feed URL is built from the shown user's qingUrl and the page number.
            String url = String.format(Constant.DATA_USER_FEED_URL,
                    profile.user.qingUrl, page);
            JSONObject json = null;
            try {
                json = c.getJSON(url, "utf-8");
                // qBlogList is an object keyed per entry; its values are gathered into an array
                // for saveUserFeeds, in the order the JSON object's keys iterate.
                JSONObject jsonObject = json.getJSONObject("qBlogList");
                JSONArray jsonArray = new JSONArray();
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonArray.put(jsonObject.getJSONObject(key));
                }

                db.saveUserFeeds(jsonArray);
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent even after a failure, with obj null in that case; the main side then reads
            // feeds from the database as usual.
            Message successMsg = activityHelper.getMainMessage(200);
            successMsg.arg1 = 2001;
            successMsg.arg2 = page;
            successMsg.obj = json;
            activityHelper.sendMessageToMain(successMsg);
       }

        if (msg.what == 100 && msg.arg1 == 1002) {
            JSONObject resultJson = null;
            try {
                String url = String.format(Constant.DATA_PROFILE_PORTRAIT_URL, (String)msg.obj);
                resultJson = c.getJSON(url, "utf-8");
                // Profile is assigned before the result message is sent, so the main side can read
                // it when 2002 arrives; if parsing throws, profile keeps its earlier value.
                profile = db.parseProfile(resultJson);
                //保存用户资料
                db.saveProfile(resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null resultJson here makes the main side fall back to the cached profile.
            Message successMsg = activityHelper.getMainMessage(200);
            successMsg.arg1 = 2002;
            successMsg.obj = resultJson;
            activityHelper.sendMessageToMain(successMsg);
       }

        if (msg.what == 100 && msg.arg1 == 1003) {

            String url = "";
            JSONObject resultJson = null;
            // true selects the add-care URL and false the delete-care URL; both are then formatted
            // with the shown user's qingUrl.
            boolean isAddCare = (Boolean) msg.obj;
            if (isAddCare) {
                url = Constant.SUBMIT_FRIEND_ADD_CARE_URL;
            } else {
                url = Constant.SUBMIT_FRIEND_DEL_CARE_URL;
            }

            List<NameValuePair> dataList = new ArrayList<NameValuePair>();
            dataList.add(new BasicNameValuePair("from", "android"));
            dataList.add(new BasicNameValuePair("mms_flag", "1"));
            dataList.add(new BasicNameValuePair("uname", profile.user.name));
            dataList.add(new BasicNameValuePair("portrait", profile.user.portrait));
            dataList.add(new BasicNameValuePair("bdstoken", hostProfile.bdsToken));
            url = String.format(url, profile.user.qingUrl);

            try {
                resultJson = c.postJSON(url, dataList, "utf-8");
                Logger.d("json=" + resultJson.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Message successMsg = activityHelper.getMainMessage(200);
            successMsg.arg1 = 2003;
            successMsg.obj = resultJson;
            activityHelper.sendMessageToMain(successMsg);
       }

       // 上传图片并提交头像或背景设置
       if (msg.what == 100 && msg.arg1 == 1004) {
           JSONObject resultJson = null;
           if (uploadBitmap != null) {
               try {
                   // Writes the bitmap as JPEG at quality 80 to a temp file and uploads it as the
                   // multipart field "qPhotoFile0". isAavatar tells the server whether it is an
                   // avatar ("1") or a background ("0").
                   File tmpFile = File.createTempFile("upload_picture", ".jpg");
                   FileOutputStream outFile = new FileOutputStream(tmpFile);
                   byte[] bytes = Image.getByteStream(uploadBitmap, Bitmap.CompressFormat.JPEG, 80);
                   outFile.write(bytes);
                   outFile.flush();
                   outFile.close();
                   List<NameValuePair> imgDataList = new ArrayList<NameValuePair>();
                   imgDataList.add(new BasicNameValuePair("from", "wiseclient"));
                   imgDataList.add(new BasicNameValuePair("bdstoken", hostProfile.bdsToken));
                   imgDataList.add(new BasicNameValuePair("isAavatar", isUploadAvatar ? "1" : "0"));
                   imgDataList.add(new BasicNameValuePair("MAX_FILE_SIZE", "1000000"));
                   JSONObject uploadResult = c.postFileJSON(Constant.SUBMIT_UPLOAD_PIC_URL, "qPhotoFile0", tmpFile, imgDataList);

                    // Any http_status other than 200 counts as failure. An errid of 0 triggers a
                    // second request, and any other errid shows the failure toast. A reply with
                    // neither key sends nothing further, and resultJson stays null.
                    if (uploadResult.has("http_status") && uploadResult.getInt("http_status") != 200) {
                            Toast.makeText(activity, R.string.upload_image_fail, Toast.LENGTH_SHORT).show();
                    } else if (uploadResult.has("errid")) {
                        if (Integer.parseInt(uploadResult.getString("errid")) == 0) {
                            if (!isUploadAvatar) {
                                //上传图片OK 设置背景图
                                String imgUrl = uploadResult.getString("original");
                                Logger.d("customInfo=" + profile.customInfo);
                                List<NameValuePair> dataList = new ArrayList<NameValuePair>();
                                dataList.add(new BasicNameValuePair("bdstoken", profile.bdsToken));
                                JSONObject jsonStyle = new JSONObject();
                                // The background is saved as an mstyle JSON string {"bi": url},
                                // the same key updateHeaderView reads back.
                                jsonStyle.put("bi", imgUrl);
                                dataList.add(new BasicNameValuePair("mstyle", jsonStyle.toString()));
                                resultJson = c.postJSON(Constant.SUBMIT_THEME_URL, dataList, "utf-8");

                            } else {
                                List<NameValuePair> dataList = new ArrayList<NameValuePair>();
                                dataList.add(new BasicNameValuePair("bdstoken", profile.bdsToken));
                                dataList.add(new BasicNameValuePair("avatar", uploadResult.getString("id")));
                                dataList.add(new BasicNameValuePair("original", uploadResult.getString("id")));
                                int avatarWidth  = uploadBitmap.getWidth();
                                // The clip covers the whole square, since handBitmapResult cropped
                                // the avatar square; a 640-pixel avatar gives "0,0,640,640".
                                dataList.add(new BasicNameValuePair("clip", String.format("0,0,%1$s,%2$s", avatarWidth, avatarWidth)));
                                resultJson = c.postJSON(Constant.SUBMIT_AVATAR_URL, dataList, "utf-8");
                            }

                        } else {
                           Toast.makeText(activity, R.string.upload_image_fail, Toast.LENGTH_SHORT).show();
                        }
                   }

                   // Reached only when nothing above threw; an exception skips the delete.
                   tmpFile.delete();
               } catch (IOException e1) {
                   e1.printStackTrace();
               } catch (JSONException e) {
                   e.printStackTrace();
               }

               // Sent whenever a bitmap existed, even with a null result, so the main side can
               // stop the progress indicator.
               Message successMsg = activityHelper.getMainMessage(200);
               successMsg.arg1 = 2004;
               successMsg.obj = resultJson;
               activityHelper.sendMessageToMain(successMsg);
           }
      }

    }

    /**
     * Handles what 200 results and updates views; arg1 selects the request being answered.
     */
    @Override
    public void handleMainMessage(Message msg) {
        if (msg.what == 200 && msg.arg1 == 1003) {

            imgLoader.setNetImage(msg);
        }

        if (msg.what == 200 && msg.arg1 == 2001) {
            int page = msg.arg2;
            JSONObject data = (JSONObject) msg.obj;
            if (data == null || data.equals("")) {
                Toast.makeText(activity, R.string.no_exists_or_forbiden, Toast.LENGTH_SHORT).show();
            }
            JSONObject json;
            Feed feed = new Feed();
            // The anchor feed for the database query: page 1 uses the first (newest) item to fetch
            // newer feeds, later pages use the last item to fetch older ones. An empty adapter
            // anchors on id 0.
            if (adapter.getCount() > 0) {
                feed = adapter.getItem(page == 1 ? 0 : adapter.getCount() - 1);
            } else {
                feed.id = 0;
                feed.postedTime = 0;
            }
            if (page == 1) { //刷新
                updateHeaderView();
                List<JSONObject> jsons = db.getNewFeedsByUser(feed.id, 10, profile.user.portrait);
                Logger.d("new feed size = " + jsons.size());
                // Inserting at position 0 from last to first keeps the database order. For rows A,
                // B, C, inserting C, then B, then A leaves A, B, C at the top.
                for (int i = jsons.size() - 1; i >= 0; i--) {
                    try {
                        adapter.insert(db.parseFeed(jsons.get(i)), 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsons.size() > 0) {
                    Toast.makeText(activity.getApplicationContext(),
                            String.format("有%1$d条动态更新", jsons.size()), Toast.LENGTH_SHORT).show();
                }
                listView.setSelection(0);
                // The same full-page rule as initListView: exactly 10 new rows shows the read-more
                // footer.
                if (jsons.size() == 10) {
                    adapter.getReadMoreView().setVisibility(View.VISIBLE);
                }

            } else { //加载更多
                List<JSONObject> jsons = db.getMoreFeedsByUser(feed.id, 10, profile.user.portrait);
                for (Iterator<JSONObject> iteror = jsons.iterator(); iteror.hasNext();) {
                    json = iteror.next();
                    try {
                        adapter.add(db.parseFeed(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Re-enables the read-more button that the click handler disabled.
                adapter.getReadMoreBtn().setText(R.string.click_read_more);
                adapter.getReadMoreBtn().setEnabled(true);
                adapter.getReadMoreBtnWrapper().setClickable(true);
                // No older feeds left, so the footer is hidden for good.
                if (jsons.size() <= 0) {
                    Toast.makeText(activity.getApplicationContext(), "已经没有动态了...", Toast.LENGTH_SHORT).show();
                    adapter.getReadMoreView().setVisibility(View.GONE);
                }
            }

            hideLoading();

        }

        if (msg.what == 200 && msg.arg1 == 2002) {
            if (msg.obj != null) {
                JSONObject resultJson = (JSONObject) msg.obj;

                // The user counts as valid only when error no is at most 0 and qingUrl is
                // non-empty and not the text "null"; otherwise the activity closes. A valid reply
                // builds the list.
                if (resultJson.has("qErrorInfo")) {
                    try {
                        int errorNo = Integer.parseInt(resultJson.getJSONObject("qErrorInfo").getString("no"));
                       String qingUrl = resultJson.getJSONObject("qUserInfo").getString("qingUrl");
                       Logger.d("qurl=" + qingUrl);
                        if (errorNo > 0 || qingUrl == null || qingUrl.equals("null") || qingUrl.equals("")) {
                            Toast.makeText(activity, R.string.user_no_exists, Toast.LENGTH_SHORT).show();
                            activity.finish();

                        } else {
                            initListView();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }  else if (resultJson.has("http_status")){
                   try {
                    // A 302 status is shown as "no such user or forbidden" and closes the
                    // activity; any other status only reports the load failure.
                    if (resultJson.getInt("http_status") == 302) {
                        Toast.makeText(activity, R.string.no_exists_or_forbiden, Toast.LENGTH_SHORT).show();
                        activity.finish();

                   } else {
                        Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
                        hideLoading();
                   }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                }

            } else {
                // With no network result, the profile stored for this portrait is used instead; if
                // none is stored, the load failure is reported.
                try {
                  JSONObject cached = db.getProfileByPortrait(portrait);
                  if (cached != null) {
                      profile = Profile.parseProfile(cached);
                      initListView();
                  } else {
                      Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
                      hideLoading();
                  }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                }
            }

        }

        if (msg.what == 200 && msg.arg1 == 2003) {
            if (msg.obj != null) {
                JSONObject resultJson = (JSONObject) msg.obj;

                if (resultJson.has("errorNo")) {
                    try {
                        int errorNo = Integer.parseInt(resultJson.getString("errorNo"));
                        // The toast text is picked from the state before the flip. The button
                        // drawable is then set from the new state: the unfollow drawable while
                        // following, the follow drawable otherwise.
                        if (errorNo == 0) {
                            int msgResId  = 0;
                            if (profile.followed) {
                                 msgResId = R.string.del_care_success;
                            } else {
                                msgResId = R.string.add_care_success;
                            }
                            profile.followed = !profile.followed;

                            Toast.makeText(activity, msgResId, Toast.LENGTH_SHORT).show();
                            if (profile.followed) {
                                headViewHolder.followBtn.setBackgroundResource(R.drawable.beauty_btn_unfollow);
                            } else {
                                headViewHolder.followBtn.setBackgroundResource(R.drawable.beauty_btn_follow);
                            }
                        } else {
                            Toast.makeText(activity, resultJson.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Runs for every outcome, stopping the progress started by the follow click.
            activityHelper.stopProgress();
        }

        if (msg.what == 200 && msg.arg1 == 2004) {
            if (msg.obj != null) {
                JSONObject resultJson = (JSONObject) msg.obj;
                Logger.d("post theme=" + resultJson.toString());
                if (resultJson.has("errorNo")) {
                    try {
                        int errorNo = Integer.parseInt(resultJson.getString("errorNo"));
                        if (errorNo == 0) {
                            Toast.makeText(activity, R.string.save_setting_success, Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(activity, resultJson.getString("errorMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            activityHelper.stopProgress();
            // The Save button is hidden again after every upload result, whether it succeeded or
            // failed.
            headViewHolder.saveImgBtn.setVisibility(View.INVISIBLE);
        }

       if (msg.what == 300) {
            int arg1 = msg.arg1;

        }
    }
}
