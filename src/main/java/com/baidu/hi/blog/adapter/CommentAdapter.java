/*
 * Backs a feed-detail list in which the rows are comments and a header view shows the feed itself,
 * with a footer holding a read-more button. Comments are filtered by replyId through a key list
 * that add, insert, remove and clear keep in step with the adapter's contents. The header is
 * inflated from a layout chosen by feed type; for a repost the type of the first attached feed
 * decides. It is then filled through FeedViewHolder and per-type holders that all search the same
 * feedDetailView. Callers must pass the image loader and handler to iniImgLoad and set the
 * ListView before setHeaderView, setFooterView or getView run, since those use the loader and the
 * list without null checks. Music playback is driven by broadcasts and by play state read from the
 * application object.
 */
package com.baidu.hi.blog.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.blog.BaseApplication;
import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.listeners.DimenOnTouchListener;
import com.baidu.hi.blog.activity.listeners.IntentOnClickListener;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.graphics.HandlerImgLoader;
import com.baidu.hi.blog.graphics.ImageManager;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Attachment;
import com.baidu.hi.blog.model.Comment;
import com.baidu.hi.blog.model.Feed;
import com.baidu.hi.blog.model.MusicInfo;
import com.baidu.hi.blog.model.Reposter;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.hi.blog.widget.flowview.BarFlowIndicator;
import com.baidu.hi.blog.widget.flowview.FlowView;
import com.baidu.hi.blog.widget.text.BeautyURLSpan;
import com.baidu.hi.blog.widget.text.LinkTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends ArrayAdapter<Comment> {

    /**
     * Application object cast once in init; the music code reads the playing song id and paused
     * flag here and asks it for music authorization.
     */
    private BlogApplication app;

    private Context context;
    private LayoutInflater inflater;
    private View feedDetailView;
    /**
     * ReplyIds of the comments accepted so far, so that a comment whose replyId is already listed
     * is ignored by add and insert.
     */
    private List<String> keys = new ArrayList<String>();
    private HandlerImgLoader imgLoader;
    private Handler imgHandler;
    private FeedViewHolder feedViewHolder;
    private ListView listView;
    private View cmtFooterView;
    private Button readMoreBtn;
    private RelativeLayout readMoreBtnWrapper;
    /**
     * Width tokens such as "w293" built by setImageDimen and passed to Helper.parseTextImage;
     * imgRepostDimen is the narrower variant used for reposted content.
     */
    private String imgDimen;
    private String imgRepostDimen;
    /**
     * Screen width in pixels, capped at 575, later used to size the music cover request.
     */
    private int widthPixels;
    private WebView videoWebView = null;

    /**
     * The resource id argument is not used, because the superclass is always given 0 and rows are
     * inflated in getView.
     */
    public CommentAdapter(Context context, int resouceId) {
        super(context, 0);
        this.context = context;
        init();
    }

    /**
     * Seeds keys with each distinct replyId from the initial list; the list itself goes to the
     * superclass as given, so only later add and insert calls are filtered.
     */
    public CommentAdapter(Context context, int resourceId, List<Comment> objects) {
        super(context, 0, objects);
        this.context = context;
        for (Comment cmt: objects) {
            if (!keys.contains(cmt.replyId)) {
                keys.add(cmt.replyId);
            }
        }
        init();
    }

    /**
     * Called from both constructors after context is set, because the inflater, the display
     * metrics and the application object all come from that context.
     */
    public void init() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setImageDimen();
        app = (BlogApplication) context.getApplicationContext();
    }

    /**
     * Derives the image width tokens from the display metrics, with the screen width capped at 575
     * px. Example: width 480, densityDpi 240, density 1.5 gives (240-20)*480/(240*1.5) = 293.3, so
     * "w293"; with 40 in place of 20 it gives 266.7, so "w266". The int product is divided by a
     * float and then truncated.
     */
    public void setImageDimen() {
		 DisplayMetrics dm = context.getResources().getDisplayMetrics();
	     int width = dm.widthPixels;
	     int dpi = dm.densityDpi;
	     float density = dm.density;
	     width = Math.min(width, 575); // max width = 575px
	     widthPixels = width;
	     Logger.d("width=" + width + ",dpi=" + dpi + ",density=" + density);
	     imgDimen = String.format("w%1$d", (int)( (dpi - 20) * width / (dpi * density) ));
	     imgRepostDimen = String.format("w%1$d", (int)( (dpi - 40) * width / (dpi * density) ));
	     Logger.d(imgDimen + "," + imgRepostDimen);
    }

    /**
     * Drops a comment whose replyId is already known, so reloading a page that overlaps the
     * current rows shows no duplicates.
     */
    @Override
    public void add(Comment object) {
        if (!keys.contains(object.replyId)) {
            super.add(object);
            keys.add(object.replyId);
        }
    }

    /**
     * Same replyId check as add; a duplicate is ignored rather than moved to the given index.
     */
    @Override
    public void insert(Comment object, int index) {
        if (!keys.contains(object.replyId)) {
            super.insert(object, index);
            keys.add(object.replyId);
        }
    }

    /**
     * Removes the row first, then frees its replyId so the same comment can be added again later.
     */
    @Override
    public void remove(Comment object) {
        super.remove(object);
        if (keys.contains(object.replyId)) {
            keys.remove(object.replyId);
        }
    }

    /**
     * Clears rows and keys together so that hasKey and the duplicate filter stay consistent with
     * what is shown.
     */
    @Override
    public void clear() {
        super.clear();
        keys.clear();
    }

    /**
     * Reports whether a comment with this replyId is already in the adapter.
     */
    public boolean hasKey(String key) {
        return keys.contains(key);
    }

    /**
     * Must run before any header or row is built; every image request in this class goes through
     * this loader and posts back to this handler.
     */
    public void iniImgLoad(HandlerImgLoader loader, Handler handler) {
        imgLoader = loader;
        imgHandler = handler;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Has no effect if setListView has not been called. When it does run, it inflates the
     * read-more footer, keeps its button and wrapper for the getters below, and attaches it to the
     * list.
     */
    public void setFooterView() {
        if (listView != null) {
            cmtFooterView = inflater.inflate(R.layout.feed_item_read_more, null);
            readMoreBtn = (Button) cmtFooterView.findViewById(R.id.readMoreBtn);
            readMoreBtnWrapper = (RelativeLayout) cmtFooterView.findViewById(R.id.readMoreBtnWrapper);
            listView.addFooterView(cmtFooterView);
        }
    }

    /**
     * Replaces any previous header with a new one for this feed: the old view is detached first, a
     * layout is picked by type (for REPOST by the type of attachment 0), the holder is rebuilt,
     * the view is filled, and it is added as a non-selectable header. A type with no case here
     * leaves feedDetailView unset, or still pointing at the removed view, before it is used.
     */
    public void setHeaderView(Feed feed) {
        if (feedDetailView != null) {
            listView.removeHeaderView(feedDetailView);
        }
        switch (feed.type) {
            case TEXT:
                feedDetailView = inflater.inflate (R.layout.feed_detail_text, null);
                break;
            case PICTURE:
                feedDetailView = inflater.inflate(R.layout.feed_detail_picture, null);
                break;
            case VIDEO:
                feedDetailView = inflater.inflate(R.layout.feed_detail_video, null);
                break;
            case MUSIC:
            	feedDetailView = inflater.inflate(R.layout.feed_detail_music, null);
            	break;
            case REPOST:
                Attachment attachment = feed.object.attachments.get(0);
                switch (attachment.feed.type) {
                    case TEXT:
                        feedDetailView = inflater.inflate (R.layout.feed_detail_text_repost, null);
                        break;
                    case PICTURE:
                        feedDetailView = inflater.inflate(R.layout.feed_detail_picture_repost, null);
                        break;
                    case VIDEO:
                        feedDetailView = inflater.inflate(R.layout.feed_detail_video_repost, null);
                        break;
                    case MUSIC:
                    	feedDetailView = inflater.inflate(R.layout.feed_detail_music_repost, null);
                    	break;
                }
                break;
        }
        // Opaque light grey so the header is not transparent over the list background.
        feedDetailView.setBackgroundColor(0xFFF9F9F9);

        // The holder must be rebuilt for each new header, because updateHeaderView and the
        // per-type setters look up their views inside feedDetailView.
        feedViewHolder = new FeedViewHolder(feedDetailView);
        updateHeaderView(feed);
        listView.addHeaderView(feedDetailView, null, false);
    }

    /**
     * Fills the current header from the feed. The type-specific part and the counters come first,
     * then the author, time and repost reasons. For a repost the local feed is then switched to
     * the attached original, so the tags, title and WebView body show the original post. The
     * repost's own title goes into myReason.
     */
    public void updateHeaderView(Feed feed) {
        setFeedDetailView(feed);
        setFeedNumber(feed);

        imgLoader.reqNetImage(feed.actor.avatar, 0, feedViewHolder.portrait, imgHandler);
        DimenOnTouchListener tl = new DimenOnTouchListener(feed.actor);
        feedViewHolder.portrait.setOnTouchListener(tl);

        feedViewHolder.name.setText(Helper.getDisplayUname(feed.actor));
        IntentOnClickListener cl = new IntentOnClickListener(feed.actor);
        feedViewHolder.name.setOnClickListener(cl);

        feedViewHolder.postTime.setText(Helper.dateFormat(feed.postedTime));

        boolean isRepost = false;
        if (feed.type == Feed.Type.REPOST) {
            isRepost = true;
            // Reason views are rebuilt from scratch so that refreshing the same header does not
            // stack duplicates.
            feedViewHolder.reasonWraper.removeAllViews();
            for (Reposter reposter : feed.object.reposters) {
                View reasonView = inflater.inflate(R.layout.feed_detail_include_reason_repost, null);
                LinkTextView repostReason = (LinkTextView) reasonView.findViewById(R.id.repostReason);
                // Only the reposter's display name, from offset 0 to its length, becomes a
                // portrait link; the summary after the full-width colon stays plain text.
                repostReason.setLinkText(String.format("%1$s： %2$s", Helper.getDisplayUname(reposter.actor), Helper.filterFeedText(reposter.summary)),
                                         "beauty://portrait=" + reposter.actor.portrait, 0, Helper.getDisplayUname(reposter.actor).length());
                feedViewHolder.reasonWraper.addView(reasonView);
            }
            // no reason show
            if (feed.object.reposters.size() == 0) {
                feedViewHolder.reasonWraper.setVisibility(View.GONE);
            }

            feedViewHolder.myReason.setText(feed.object.title);

            // From here on feed is the original post, not the repost wrapper.
            feed = feed.object.attachments.get(0).feed;
            feedViewHolder.repostFrom.setText(Helper.getDisplayUname(feed.actor));
            setTagsView(feed);

        }else
        {
            setTagsView(feed);
        }

        // An empty title hides the title view rather than showing a blank line.
        if (!feed.object.title.equals("")) {
            feedViewHolder.title.setText(feed.object.title);
        }else
        {
            feedViewHolder.title.setVisibility(View.GONE);
        }

        WebSettings settings = feedViewHolder.content.getSettings();
        // Network images stay blocked while the HTML loads; ContentWebViewClient lifts the block
        // in onPageFinished when the network is available.
        settings.setBlockNetworkImage(true);
        feedViewHolder.content.setWebViewClient(new ContentWebViewClient(settings));
        feedViewHolder.content.setHorizontalScrollBarEnabled(false);

        // A null base URL with inline HTML; wrapHtmlData picks the repost or normal style and
        // image width.
        feedViewHolder.content.loadDataWithBaseURL(null, wrapHtmlData(feed.object.allContent, isRepost), "text/html", "utf-8", null);
    }

    private void setTagsView(Feed feed) {
        if (feed.object.tags.size() > 0) {
            String tags = "";
            for (String tag: feed.object.tags) {
                tags += tag + "  ";
            }
            SpannableString spannableTags = new SpannableString(tags);
            int i = 0;
            for (String tag: feed.object.tags) {
                spannableTags.setSpan(new BeautyURLSpan("beauty://tag=" + tag, 0xff999999), i, i + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // skip the tag and its two separating spaces
                i += tag.length() + 2;
            }
            feedViewHolder.tags.setText(spannableTags);
            // LinkMovementMethod is needed, or taps on the spans would not reach the link
            // handlers.
            feedViewHolder.tags.setMovementMethod(LinkMovementMethod.getInstance());
        }else
        {
            feedViewHolder.tagsWraper.setVisibility(View.GONE);
        }
    }

    private void setFeedNumber(Feed feed) {
        // The counts are concatenated onto "" so that setText gets a string.
        feedViewHolder.replyNumber.setText("" + feed.object.replyCount);
        feedViewHolder.repostNumber.setText("" + feed.object.repostCount);
        feedViewHolder.viewNumber.setText("" + feed.object.pv);
    }

    public WebView getVideoView() {
        return videoWebView;
    }

    /**
     * Calls the setter for the header's type. TEXT needs no extra views. For REPOST the repost
     * title is applied first, then the same setters run on the attached original feed.
     */
    private void setFeedDetailView(Feed feed) {
        switch (feed.type) {
            case TEXT: break;
            case PICTURE:
                setFeedPictureView(feed);
                break;
            case VIDEO:
                setFeedVideoView(feed);
                break;
            case MUSIC:
            	setFeedMusicView(feed);
            	break;
            case REPOST:
                Feed repost = feed.object.attachments.get(0).feed;
                setRepostItemView(feed);
                switch (repost.type) {
                    case TEXT: break;
                    case PICTURE:
                        setFeedPictureView(repost);
                        break;
                    case VIDEO:
                        setFeedVideoView(repost);
                        break;
                    case MUSIC:
                    	setFeedMusicView(repost);
                    	break;
                }
                break;
        }
    }

    /**
     * Cancels every navigation inside the WebView it is attached to by reporting each URL as
     * handled.
     */
    class VideoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }

    /**
     * Requests the cover of the first attachment. A tap on the video area opens the page URL from
     * Helper.parseVideoPageUrl in an external viewer, unless that URL is empty. With no
     * attachments the view is left untouched.
     */
    private void setFeedVideoView(Feed feed) {
        VideoViewHolder holder = new VideoViewHolder(feedDetailView);
        if (feed.object.attachments.size() > 0) {
            final Attachment attachment;
            attachment = feed.object.attachments.get(0);
            imgLoader.reqNetImage(attachment.preview, 2, holder.cover, imgHandler);

            holder.vedioWraper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String videoUrl = Helper.parseVideoPageUrl(attachment.origin);
                    Logger.d("video url=" + videoUrl);
                    if (!videoUrl.equals("")) {
                        Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(videoUrl));
                        context.startActivity(browserIntent);
                    }
                }
            });
        }
    }

    /**
     * Shows the cover and song details of the first attachment and wires the play/pause button.
     * The cover is requested square at one third of the capped width: 480 px gives "c160_u160".
     * The button starts in the pause look only when the application reports this song id as
     * playing and not paused.
     */
    private void setFeedMusicView(final Feed feed) {
    	MusicViewHolder holder = new MusicViewHolder(feedDetailView);
    	
    	if(feed.object.attachments.size() > 0) {
    		holder.photo.setVisibility(View.VISIBLE);
    		final Attachment attachment = feed.object.attachments.get(0);
    		String url = ImageManager.getTimgUrl(attachment.origin,
                    String.format("c%1$d_u%2$d", widthPixels/3, widthPixels/3));
    		imgLoader.reqNetImage(url, 2, holder.photo, imgHandler);
    		
    		if(attachment.musicInfo != null) {
    			final MusicInfo musicInfo = attachment.musicInfo;
    			holder.musicName.setText(musicInfo.name);
    			String info = "歌手：%1$s\n专辑：%2$s";
    			holder.musicInfo.setText(String.format(info, musicInfo.singerName, musicInfo.albumName));
    			Logger.d("songid=" + app.getPlayingMusicId() + ",paused=" + app.getPlayingMusicPaused());
    			
    			// set playing state
    			if(app.getPlayingMusicId() == musicInfo.id && app.getPlayingMusicPaused() == false) {
    				holder.musicAction.setBackgroundResource(R.drawable.beauty_btn_pause_music);
    			}

                // set music play or pause
    			holder.musicAction.setOnClickListener(new View.OnClickListener() {
                    // Each click overwrites this flag from the application's state, so its earlier
                    // value is never read.
                    private boolean isPlaying = false;
                    @Override
                    public void onClick(View v) {
                        // The app's state sets the local flag, so a song playing from
                        // elsewhere is paused rather than restarted.
                        isPlaying = app.getPlayingMusicId()==musicInfo.id
                                && app.getPlayingMusicPaused() == false;

                        if (!isPlaying) { // current paused, change to play
                            isPlaying = true;
                            v.setBackgroundResource(R.drawable.beauty_btn_pause_music);
                            // The button is disabled after a click and stays so until
                            // setMusicActionClickabled re-enables it.
                            v.setClickable(false);

                            // The play broadcast is sent only from the authorization callback, so
                            // a click without authorization changes the icon but starts nothing
                            // yet. The extras carry the song, the blog id and the author's URL for
                            // the receiver.
                            app.checkMusicOAuth(new BlogApplication.MusicOAuthCallBack() {
                                @Override
                                public void execute() {
                                    Logger.d("start music");
                                    Intent intent = new Intent(Constant.MUSIC_RECEIVER_PLAY_ACTION);
                                    intent.putExtra("song_id", musicInfo.id);
                                    intent.putExtra("song_name", musicInfo.name);
                                    intent.putExtra("song_singer", musicInfo.singerName);
                                    intent.putExtra("blog_id", feed.object.id);
                                    intent.putExtra("blog_url", feed.actor.qingUrl);
                                    context.sendBroadcast(intent);
                                }
                            });
                            
                        }else { // current playing, change to pause
                            Logger.d("pause music");
                            // Pausing needs no song id; the pause action is broadcast as is.
                            Intent intent = new Intent(Constant.MUSIC_RECEIVER_PAUSE_ACTION);
                            context.sendBroadcast(intent);

                            isPlaying = false;
                            v.setBackgroundResource(R.drawable.beauty_btn_play_music);
                            v.setClickable(false);
                        }
                    }
                });
    		}
    	}
    }

    /**
     * Re-enables the music button on the current header after a status change. On MUSIC_STOP the
     * play icon is also restored. If the header has no musicAction view, for example a text feed,
     * nothing happens.
     */
    public void setMusicActionClickabled(int status) {
        MusicViewHolder holder = new MusicViewHolder(feedDetailView);
        if (holder.musicAction != null) {
            holder.musicAction.setClickable(true);

            if (status == Constant.MUSIC_STOP) {
                holder.musicAction.setBackgroundResource(R.drawable.beauty_btn_play_music);
            }
        }
    }

    /**
     * Copies a height stored as a tag under R.id.imgHeight on the shown image onto the picture
     * wrapper. If no height has been stored yet, the wrapper keeps its current size.
     */
    private void resetFlowView(ImageView imgView, PictureViewHolder viewHolder) {
        Object obj = imgView.getTag(R.id.imgHeight);
        if (obj != null) {
            ViewGroup.LayoutParams params = viewHolder.photoFliperWraper.getLayoutParams();
            params.height = (Integer)obj;
            viewHolder.photoFliperWraper.setLayoutParams(params);
        }
    }

    /**
     * Builds the picture header: a FlowView over all attachments with a position counter, a
     * caption, an indicator and tap-to-enlarge. It reads attachment 0 directly, so the feed must
     * have at least one attachment. The counter is hidden when there is exactly one.
     */
    private void setFeedPictureView(final Feed feed) {
        final PictureViewHolder viewHolder = new PictureViewHolder(feedDetailView);
        
        FlowPhotoAdapter photoAdapter = new FlowPhotoAdapter(feed.object.attachments, getContext());
        photoAdapter.iniImgLoad(imgLoader, imgHandler);

        if (feed.object.attachments.size() == 1) {
            viewHolder.count.setVisibility(View.GONE);
        }
        viewHolder.photoFlow.setOnViewSwitchListener(new FlowView.ViewSwitchListener() {
            @Override
            public void onStartSwitch(View view, int position, int direction) {

            }

            @Override
            public void onSwitched(View view, int position) {
                // Counter is 1-based: the third of five pictures shows "3/5".
                viewHolder.count.setText((position+1) + "/" + viewHolder.photoFlow.getViewsCount());
                // An empty caption gets a transparent backdrop so no dark strip appears under the
                // photo.
                if ("".equalsIgnoreCase(feed.object.attachments.get(position).desc)) {
                    viewHolder.descrBg.setBackgroundResource(android.R.color.transparent);
                }else
                {
                    viewHolder.descrBg.setBackgroundResource(R.color.feed_detail_pic_desc_bg);
                }
                viewHolder.descr.setText(feed.object.attachments.get(position).desc);
                final ImageView imgView = (ImageView) view.findViewById(R.id.photo1);
                // adjust image height, because of image unknown size
                Logger.d("on switch:" + position);
                Handler h = new Handler();
                // The wrapper height is adjusted 200 ms after the switch, on a Handler bound to
                // the calling thread.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetFlowView(imgView, viewHolder);
                    }
                }, 200);
            }
        });
        viewHolder.photoFlow.setAdapter(photoAdapter);

        viewHolder.count.setText("1/" + viewHolder.photoFlow.getViewsCount());

        if ("".equalsIgnoreCase(feed.object.attachments.get(0).desc)) {
            viewHolder.descrBg.setBackgroundResource(android.R.color.transparent);
        }else
        {
            viewHolder.descrBg.setBackgroundResource(R.color.feed_detail_pic_desc_bg);
        }
        // The first caption is shortened through Helper.filterFeedText with a limit of 70, while
        // captions set on switching are shown as stored.
        viewHolder.descr.setText(Helper.filterFeedText(feed.object.attachments.get(0).desc, 70));

        viewHolder.photoFlow.setFlowIndicator(viewHolder.photoIndicator);

        // Treats a gesture as a tap when the mean of the horizontal and vertical movement between
        // down and up is under 5 px. For example, 3 and 4 px average 3.5, so it opens the selected
        // image and consumes the event. Larger moves return false so the FlowView can still swipe.
        viewHolder.photoFlow.setOnTouchListener(new View.OnTouchListener() {
            float x, y;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    x = event.getX();
                    y = event.getY();
                }
                if (action == MotionEvent.ACTION_UP) {
                    float moveX = Math.abs(x - event.getX());
                    float moveY = Math.abs(y - event.getY());
                    Logger.d("deltaX:" + moveX + ", deltaY:" + moveY);
                    if ((moveX + moveY)/2 < 5) // threshold
                    {
                        Logger.d("on picture touch!");
                        final String url = (String) viewHolder.photoFlow.getSelectedItem();
                        Logger.d("click url= " + url);
                        browserBigImage(url);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Opens the in-app image browser through Constant.IMAGE_BROWSER_INTENT with the image URL in
     * the "img_url" extra.
     */
    public void browserBigImage(String url) {
        Intent intent = new Intent(Constant.IMAGE_BROWSER_INTENT);
        intent.putExtra("img_url", url);
        context.startActivity(intent);
    }

    /**
     * Reports whether the one explicitly named component resolves to an installed activity; an
     * empty or null query result means not installed.
     */
    public boolean checkFlashInstalled() {
        boolean installed = false;
        Intent intent=new Intent();
        ComponentName cn=new ComponentName("com.adobe.flashplayer","com.adobe.flashplayer.FlashExpandableFileChooser");
        intent.setComponent(cn);
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list != null && list.size() > 0) {
            installed = true;
        }
        return installed;
    }

    /**
     * Prefixes an XML declaration and one of two style blocks to the parsed body. The two differ
     * only in background, #efefef for reposts and #f9f9f9 otherwise. The repost case also passes
     * the narrower image width token.
     */
    private String wrapHtmlData(String data, boolean isRepost) {
        StringBuffer text;
        String html;
        if (isRepost) {
            text = Helper.parseTextImage(data, imgRepostDimen);
            html = HTML_ENCODE + HTML_STYLE_REPOST + text;
        }else
        {
            text = Helper.parseTextImage(data, imgDimen);
            html = HTML_ENCODE + HTML_STYLE + text;
        }
        return html;
    }

    /**
     * Puts the original post's title in the header title view when it is not empty;
     * updateHeaderView later sets or hides that view again from the same feed.
     */
    private void setRepostItemView(Feed feed) {
        Feed repost = feed.object.attachments.get(0).feed;
        if (!repost.object.title.equals("")) {
            feedViewHolder.title.setText(repost.object.title);
        }
    }

    public View getHeaderView() {
        return feedDetailView;
    }

    public View getFooterView() {
        return cmtFooterView;
    }

    public Button getReadMoreBtn() {
        return readMoreBtn;
    }

    public RelativeLayout getReadMoreBtnWrapper() {
        return readMoreBtnWrapper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = getItem(position);
        CmtViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(CmtViewHolder.layoutId, null);
            holder = new CmtViewHolder(convertView);
        } else {
            holder = (CmtViewHolder)convertView.getTag();
        }
        setCmtItemView(comment, holder);
        return convertView;
    }

    /**
     * A plain comment shows "name content" with the name linked, and hides the reply line. A reply
     * shows "user 回复 replyee" with both names linked and the content on a separate line. Example:
     * "Ann" replying to "Bo" gives "Ann 回复 Bo"; the separator is 4 chars, so Bo's span is [7,9)
     * and Ann's is [0,3).
     */
    public void setCmtItemView(Comment comment, CmtViewHolder viewHolder) {
        imgLoader.reqNetImage(comment.user.avatar, 0, viewHolder.portrait, imgHandler);
        viewHolder.portrait.setOnTouchListener(new DimenOnTouchListener(comment.user));

        if (comment.replyee == null) {
            viewHolder.content.setLinkText(String.format("%1$s %2$s", Helper.getDisplayUname(comment.user), comment.content),
                    "beauty://portrait=" + comment.user.portrait, 0,
                    Helper.getDisplayUname(comment.user).length());
            viewHolder.replyContent.setVisibility(View.GONE);
        }else
        {
            String strReply = " 回复 ";
            String text = String.format("%1$s%2$s%3$s", Helper.getDisplayUname(comment.user), strReply, Helper.getDisplayUname(comment.replyee));

            SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(text);
            BeautyURLSpan userSpan = new BeautyURLSpan("beauty://portrait=" + comment.user.portrait);
            spanStrBuilder.setSpan(userSpan, 0, Helper.getDisplayUname(comment.user).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            BeautyURLSpan replyeeSpan = new BeautyURLSpan("beauty://portrait=" + comment.replyee.portrait);
            int start = Helper.getDisplayUname(comment.user).length() + strReply.length();
            int end = start + Helper.getDisplayUname(comment.replyee).length();
            spanStrBuilder.setSpan(replyeeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.content.setText(spanStrBuilder);

            viewHolder.replyContent.setVisibility(View.VISIBLE);
            viewHolder.replyContent.setText(comment.content);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The timestamp is in seconds and is multiplied by 1000 for Date, which expects
        // milliseconds.
        viewHolder.postTime.setText(format.format(new Date(new Long(comment.timeStamp).longValue()*1000)));
    }

    /**
     * Row views for one comment; the constructor stores the holder as the row's tag, which getView
     * relies on when it recycles rows.
     */
    static class CmtViewHolder {
        static int layoutId = R.layout.feed_cmt_item;
        ImageView portrait;
        TextView postTime;
        LinkTextView content;
        TextView replyContent;
        public CmtViewHolder(View view) {
            portrait = (ImageView) view.findViewById(R.id.portrait);
            postTime = (TextView) view.findViewById(R.id.postTime);
            content = (LinkTextView) view.findViewById(R.id.content);
            replyContent = (TextView) view.findViewById(R.id.replyContent);
            view.setTag(this);
        }
    }

    /**
     * Looks up the music views in the header by id and sets itself as that view's tag, replacing
     * any earlier tag.
     */
    static class MusicViewHolder {
    	static int layoutId = R.layout.feed_item_music;
    	TextView musicName, musicInfo;
    	ImageView photo;
    	Button musicAction;
    	public MusicViewHolder(View view) {
    		musicName = (TextView) view.findViewById(R.id.musicName);
    		musicInfo = (TextView) view.findViewById(R.id.musicInfo);
    		photo = (ImageView) view.findViewById(R.id.photo1);
    		musicAction = (Button) view.findViewById(R.id.musicAction);
    		view.setTag(this);
    	}
    }

    /**
     * Shared header views for all feed types; a view whose id is missing from the inflated layout
     * is left null by findViewById.
     */
    static class FeedViewHolder {
        TextView title;
        TextView tags;
        LinearLayout tagsWraper;
        LinearLayout detail;
        TextView repostFrom;
        TextView myReason;
        WebView content;
        LinearLayout reasonWraper;

        ImageView portrait;
        TextView name;
        TextView postTime;
        TextView viewNumber;
        TextView replyNumber;
        TextView repostNumber;

        public FeedViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            tags = (TextView) view.findViewById(R.id.tags);
            detail = (LinearLayout) view.findViewById(R.id.feedDetail);
            tagsWraper = (LinearLayout) view.findViewById(R.id.tagsWraper);
            repostFrom = (TextView) view.findViewById(R.id.repostFrom);
            myReason = (TextView) view.findViewById(R.id.myReason);
            content = (WebView) view.findViewById(R.id.content);
            reasonWraper = (LinearLayout) view.findViewById(R.id.reasonWraper);

            portrait = (ImageView) view.findViewById(R.id.portrait);
            name = (TextView) view.findViewById(R.id.username);
            postTime = (TextView) view.findViewById(R.id.postTime);
            viewNumber = (TextView) view.findViewById(R.id.viewNumber);
            replyNumber = (TextView) view.findViewById(R.id.replyNumber);
            repostNumber = (TextView) view.findViewById(R.id.repostNumber);
        }
    }

    static class VideoViewHolder {
        ImageView cover;
        View vedioWraper;

        public VideoViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.photo1);
            vedioWraper = (View) view.findViewById(R.id.vedioWraper);
        }
    }

    /**
     * Picture header views; photoFliperWraper is the container whose height resetFlowView adjusts.
     */
    static class PictureViewHolder {
        TextView count;
        TextView descr;
        RelativeLayout descrBg;
        FlowView photoFlow;
        BarFlowIndicator photoIndicator;
        View photoFliperWraper;

        public PictureViewHolder(View view) {
            count = (TextView) view.findViewById(R.id.count);
            descr = (TextView) view.findViewById(R.id.descr);
            descrBg = (RelativeLayout) view.findViewById(R.id.descrBg);
            photoFlow = (FlowView) view.findViewById(R.id.photoFlow);
            photoIndicator = (BarFlowIndicator) view.findViewById(R.id.photoIndicator);
            photoFliperWraper = (View) view.findViewById(R.id.photoFliperWraper);
        }
    }

    /**
     * Prepended to every WebView body by wrapHtmlData; the styles turn off the touch callout and
     * text selection and set a 14px font.
     */
    private static String HTML_ENCODE = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    private static String HTML_STYLE = "<style>*{margin:0;padding:0;-webkit-touch-callout: none;-webkit-user-select:none;background:#f9f9f9;color:#666666;line-height:1.35;word-break:break-all; font-size: 14px;}p{margin:5px 0;}</style>";
    private static String HTML_STYLE_REPOST = "<style>*{margin:0;padding:0;-webkit-touch-callout: none;-webkit-user-select:none;background:#efefef;color:#666666;line-height:1.35;word-break:break-all; font-size: 14px;}p{margin:5px 0;}</style>";

    /**
     * Keeps content links inside the app: every URL load is cancelled, and a URL ending in
     * "#image" instead opens the image browser with that suffix removed.
     */
    class ContentWebViewClient extends WebViewClient {
        private WebSettings settings;
        public ContentWebViewClient(WebSettings settings) {
            super();
            this.settings = settings;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("url" + url);

            if (url.endsWith("#image")) {
                Intent intent = new Intent(Constant.IMAGE_BROWSER_INTENT);
                intent.putExtra("img_url", url.replace("#image", ""));
                context.startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            BaseApplication app = (BaseApplication)context.getApplicationContext();
            if (app.isNetworkAvailable()) {
                settings.setBlockNetworkImage(false);
            }
            super.onPageFinished(view, url);
        }

    }

}
