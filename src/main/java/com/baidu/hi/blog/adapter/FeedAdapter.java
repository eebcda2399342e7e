/*
 * Renders a list of blog feed entries as Android list rows, choosing one of eight row layouts from
 * the entry's type and, for reposts, the reposted entry's type. The constructor's init reads the
 * user's name and image view mode and derives the cover image size and the shared widthPixels.
 * getView inflates or reuses a row, finds its holder through the view tag and passes it to
 * setItemView. setItemView always fills the common header, tags and text, then calls the
 * type-specific setter; repost setters reuse the plain setters on the inner entry. iniImgLoad must
 * run before the first getView, because every row requests images through imgLoader.
 */
package com.baidu.hi.blog.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.listeners.DimenOnTouchListener;
import com.baidu.hi.blog.activity.listeners.IntentOnClickListener;
import com.baidu.hi.blog.config.AppSettings;
import com.baidu.hi.blog.graphics.HandlerImgLoader;
import com.baidu.hi.blog.graphics.ImageManager;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Actor;
import com.baidu.hi.blog.model.Attachment;
import com.baidu.hi.blog.model.Feed;
import com.baidu.hi.blog.model.Feed.Type;
import com.baidu.hi.blog.model.MusicInfo;
import com.baidu.hi.blog.model.Reposter;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.hi.blog.widget.text.BeautyURLSpan;
import com.baidu.hi.blog.widget.text.LinkTextView;

import java.util.List;

/**
 * 博客页面Adapter
 */
public class FeedAdapter extends ArrayAdapter<Feed> {
	/**
	 * Image size parameter string kept public for other callers; nothing in this class reads it.
	 */
	public static final String FLIPER_PHOTO_SIZE = "b440_330";

	private ListView listView;

	private Context context;

	private LayoutInflater inflater;

	private String hostName;

	private HandlerImgLoader imgLoader;

	private Handler imgHandler;

	private Button readMoreBtn;

	private View readMoreView;

	private RelativeLayout readMoreBtnWrapper;

	/**
	 * View mode from AppSettings: 0 lets wide images show full width, 1 always uses thumbnails,
	 * and 2 hides the thumbnail wrapper and loads no cover.
	 */
	private int imgViewMode;

	private boolean enableUserClick = true;

	/**
	 * Size parameter passed to ImageManager.getTimgUrl for cover images, computed once in init.
	 */
	private String coverDimen;

	/**
	 * Row width in pixels that photo and music layout is based on; written as a side effect of
	 * getCoverDimen.
	 */
	private int widthPixels;

	public FeedAdapter(Context context, int textViewResourceId) {
		super(context, 0);
		init(context);
	}

	public FeedAdapter(Context context, int textViewResourceId, List<Feed> objects) {
		super(context, 0, objects);
		init(context);
	}

	/**
	 * imgViewMode must be read before getCoverDimen runs, because that method branches on it and
	 * sets widthPixels.
	 */
	public void init(Context context) {
		this.context = context;
		BlogApplication app = (BlogApplication) BlogApplication.getInstance();
		AppSettings appSettings = app.getAppSettings();
		hostName = appSettings.getUsername();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imgViewMode = getImgViewMode();
		coverDimen = getCoverDimen();
	}

	/**
	 * 获取图片查看模式
	 * 
	 * @return
	 */
	private int getImgViewMode() {
		BlogApplication app = (BlogApplication) BlogApplication.getInstance();
		AppSettings appSettings = app.getAppSettings();
		return appSettings.getViewMode();
	}

	/**
	 * 获取封面图尺寸
	 * 
	 * @return
	 */
	public String getCoverDimen() {
		// Example with a 720 px wide screen: mode 1 gives "w240" and leaves widthPixels at 720;
		// any other mode caps widthPixels to 575 and gives "w575".
		String imgDimen = "";
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		widthPixels = dm.widthPixels;
		if (imgViewMode == 1) {
			imgDimen = String.format("w%1$d", (widthPixels / 3));
		} else {
			widthPixels = Math.min(widthPixels, 575);// 宽度最大为575像素
			imgDimen = String.format("w%1$d", widthPixels);
		}
		return imgDimen;
	}

	/**
	 * Supplies the loader and handler used for every image request; without this call getView
	 * fails on its first image request.
	 */
	public void iniImgLoad(HandlerImgLoader imgLoader, Handler imgHandler) {
		this.imgLoader = imgLoader;
		this.imgHandler = imgHandler;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Adds a "read more" footer row to the list; it only works after setListView, and the three
	 * getters below return null until it has run.
	 */
	public void setFooterView() {
		if (listView != null) {
			readMoreView = inflater.inflate(R.layout.feed_item_read_more, null);
			readMoreBtn = (Button) readMoreView.findViewById(R.id.readMoreBtn);
			readMoreBtnWrapper = (RelativeLayout) readMoreView.findViewById(R.id.readMoreBtnWrapper);
			listView.addFooterView(readMoreView);
		}
	}

	public Button getReadMoreBtn() {
		return readMoreBtn;
	}

	public RelativeLayout getReadMoreBtnWrapper() {
		return readMoreBtnWrapper;
	}

	public View getReadMoreView() {
		return readMoreView;
	}

	/**
	 * When false, setItemFeedView skips adding avatar and name listeners to rows it fills.
	 */
	public void setUserClickable(boolean enableClick) {
		enableUserClick = enableClick;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Ignores null observers so that unregistering one does not reach the base adapter.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * Caches a row's child views; fields whose id is not in the inflated layout stay null, so each
	 * setter only touches fields its row type has.
	 */
	static class FeedViewHolder {
		ImageView portrait;
		TextView name;
		LinkTextView repostReason; // 转发理由
		TextView title; // Blog标题视图
		TextView tags;// 标签
		TextView myReason;
		TextView repostFrom;// 转发自谁
		TextView content;// 内容摘要
		TextView moreReason;// 更多理由
		TextView postTime;// 发表时间
		ImageView photo;// 图片视图

		LinearLayout reasonWraper;
		LinearLayout tagsWraper;

		RelativeLayout photoWraper;
		LinearLayout smallPhotoWraper;// 小图片封装
		ImageView smallPhoto;// 缩略图

		TextView fromUser;// 转发自谁

		/**
		 * Looks up only the views shared by every row layout; subclasses add their own.
		 */
		public FeedViewHolder(View v) {
			portrait = (ImageView) v.findViewById(R.id.portrait);
			name = (TextView) v.findViewById(R.id.username);
			title = (TextView) v.findViewById(R.id.title);
			tags = (TextView) v.findViewById(R.id.tags);
			content = (TextView) v.findViewById(R.id.content);
			postTime = (TextView) v.findViewById(R.id.postTime);
			tagsWraper = (LinearLayout) v.findViewById(R.id.tagsWraper);

			smallPhoto = (ImageView) v.findViewById(R.id.photo2);
			smallPhotoWraper = (LinearLayout) v.findViewById(R.id.smallPhotoWraper);
		}

		/**
		 * Called by each Repost holder to fill the reason, "more" and origin views that
		 * setItemFeedView uses for REPOST entries.
		 */
		public void setRepostViewHolder(View v) {
			fromUser = (TextView) v.findViewById(R.id.fromUser);// 转发自谁
			myReason = (TextView) v.findViewById(R.id.myReason);// 转发理由
			repostReason = (LinkTextView) v.findViewById(R.id.repostReason);// 转发者理由
			moreReason = (TextView) v.findViewById(R.id.readMore);// 更多理由
			reasonWraper = (LinearLayout) v.findViewById(R.id.reasonWraper);// 理由封装
			repostFrom = (TextView) v.findViewById(R.id.repostFrom);// 转发自谁
		}
	}

	static class TextViewHolder extends FeedViewHolder {
		static int layoutId = R.layout.feed_item_text;

		public TextViewHolder(View v) {
			super(v);
			photo = (ImageView) v.findViewById(R.id.photo1);// 大图片
			photoWraper = (RelativeLayout) v.findViewById(R.id.photoPreviewWraper);
			// Subclass constructors run after this one and call setTag again, so the tag ends up
			// holding the most-derived holder that getView later casts.
			v.setTag(this);
		}
	}

	static class RepostTextViewHolder extends TextViewHolder {
		static int layoutId = R.layout.feed_item_text_repost;

		public RepostTextViewHolder(View v) {
			super(v);
			super.setRepostViewHolder(v);
			v.setTag(this);
		}
	}

	static class VideoViewHolder extends FeedViewHolder {
		static int layoutId = R.layout.feed_item_video;
		ImageView photo;

		public VideoViewHolder(View v) {
			super(v);
			photo = (ImageView) v.findViewById(R.id.photo1);// 大图片
			v.setTag(this);
		}
	}

	static class RepostVideoViewHolder extends VideoViewHolder {
		static int layoutId = R.layout.feed_item_video_repost;

		public RepostVideoViewHolder(View v) {
			super(v);
			super.setRepostViewHolder(v);
			v.setTag(this);
		}
	}

	static class PictureViewHolder extends FeedViewHolder {
		static int layoutId = R.layout.feed_item_picture;
		TextView count;// 图片数

		public PictureViewHolder(View v) {
			super(v);
			count = (TextView) v.findViewById(R.id.count);
			photo = (ImageView) v.findViewById(R.id.photo1);// 大图片
			photoWraper = (RelativeLayout) v.findViewById(R.id.photoPreviewWraper);
			v.setTag(this);
		}
	}

	static class RepostPictureViewHolder extends PictureViewHolder {
		static int layoutId = R.layout.feed_item_picture_repost;

		public RepostPictureViewHolder(View v) {
			super(v);
			super.setRepostViewHolder(v);
			v.setTag(this);
		}
	}

	static class MusicViewHolder extends FeedViewHolder {
		static int layoutId = R.layout.feed_item_music;
		TextView musicName;
		TextView musicInfo;
		ImageView photo;
		Button musicAction;

		public MusicViewHolder(View v) {
			super(v);
			musicName = (TextView) v.findViewById(R.id.musicName);// 音乐名
			musicInfo = (TextView) v.findViewById(R.id.musicInfo);// 歌手、专辑
			photo = (ImageView) v.findViewById(R.id.photo1);// 专辑封面
			musicAction = (Button) v.findViewById(R.id.musicAction);// 查看音乐
			v.setTag(this);
		}
	}

	static class RepostMusicViewHolder extends MusicViewHolder {
		static int layoutId = R.layout.feed_item_music_repost;

		public RepostMusicViewHolder(View v) {
			super(v);
			super.setRepostViewHolder(v);
			v.setTag(this);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// REPOST entries are offset by BASE_TYPE_COUNT plus the inner entry's type, so a recycled
		// row always has the layout matching its holder class; getViewTypeCount allows twice
		// BASE_TYPE_COUNT types for this.
		Feed feed = getItem(position);
		int type = 0;
		if (feed.type == Type.REPOST) {
			// A repost is expected to carry the reposted entry as its first attachment.
			Attachment repost = feed.object.attachments.get(0);
			feed = repost.feed;
			type = Feed.BASE_TYPE_COUNT + feed.type.getValue();
		} else {
			type = feed.type.getValue();
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return Feed.BASE_TYPE_COUNT * 2;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		FeedViewHolder holder = null;
		Feed feed = getItem(position);
		Logger.d("view is null:" + (v == null) + "," + feed.type);
		// A new row is inflated and its holder built only when the list has no view to recycle;
		// otherwise the holder stored in the tag is reused.
		if (v == null) {
			switch (feed.type) {
			case TEXT:
				v = inflater.inflate(TextViewHolder.layoutId, null);
				holder = new TextViewHolder(v);
				break;
			case PICTURE:
				v = inflater.inflate(PictureViewHolder.layoutId, null);
				holder = new PictureViewHolder(v);
				break;
			case VIDEO:
				v = inflater.inflate(VideoViewHolder.layoutId, null);
				holder = new VideoViewHolder(v);
				break;
			case MUSIC:
				v = inflater.inflate(MusicViewHolder.layoutId, null);
				holder = new MusicViewHolder(v);
				break;
			case REPOST:
				Attachment feedCfg = feed.object.attachments.get(0);
				Type type = feedCfg.feed.type;
				switch (type) {
				case TEXT:
					v = inflater.inflate(RepostTextViewHolder.layoutId, null);
					holder = new RepostTextViewHolder(v);
					break;
				case PICTURE:
					v = inflater.inflate(RepostPictureViewHolder.layoutId, null);
					holder = new RepostPictureViewHolder(v);
					break;
				case VIDEO:
					v = inflater.inflate(RepostVideoViewHolder.layoutId, null);
					holder = new RepostVideoViewHolder(v);
					break;
				case MUSIC:
					v = inflater.inflate(RepostMusicViewHolder.layoutId, null);
					holder = new RepostMusicViewHolder(v);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		} else { // 重新利用v
			holder = (FeedViewHolder) v.getTag();
		}
		// Fills the row every time, whether new or recycled, so all visibility and text must be
		// set on each call.
		setItemView(feed, holder, position);
		v.setClickable(true);// 整个ITEM可点击
		// A new listener is made per call so the row opens the entry now at this position.
		IntentOnClickListener itemListener = new IntentOnClickListener(feed);
		v.setOnClickListener(itemListener);
		return v;
	}

	private void setItemView(Feed feed, Object holder, int position) {
		// The common fields go first; the type setter then overrides photo and repost-specific
		// views.
		setItemFeedView(feed, (FeedViewHolder) holder);
		switch (feed.type) {
		case TEXT:
			setItemTextView(feed, (TextViewHolder) holder);
			break;
		case PICTURE:
			setItemPictureView(feed, (PictureViewHolder) holder, position);
			break;
		case VIDEO:
			setItemVideoView(feed, (VideoViewHolder) holder);
			break;
		case MUSIC:
			setItemMusicView(feed, (MusicViewHolder) holder, position);
			break;
		case REPOST:
			Attachment feedCfg = feed.object.attachments.get(0);

			Feed repostFeed = feedCfg.feed;
			Logger.d(holder.getClass().getName());
			switch (repostFeed.type) {
			case TEXT:
				setItemRepostTextView(feed, (RepostTextViewHolder) holder);
				break;
			case PICTURE:
				setItemRepostPictureView(feed, (RepostPictureViewHolder) holder, position);
				break;
			case VIDEO:
				setItemRepostVideoView(feed, (RepostVideoViewHolder) holder);
				break;
			case MUSIC:
				setItemRepostMusicView(feed, (RepostMusicViewHolder) holder, position);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置转发理由点击事件
	 * 
	 * @param tv
	 * @param user
	 */
	public void setReposterOnClickListener(TextView tv, Actor user) {
		IntentOnClickListener intentListener = new IntentOnClickListener(user);
		tv.setOnClickListener(intentListener);
	}

	/**
	 * Fills the row from the reposted entry, then shows the reposting entry's own title as the
	 * repost reason.
	 */
	private void setItemRepostMusicView(final Feed feed, RepostMusicViewHolder holder, int position) {
		Attachment feedCfg = feed.object.attachments.get(0);
		Feed repostFeed = feedCfg.feed;
		setItemMusicView(repostFeed, holder, position);
		holder.myReason.setText(feed.object.title);
	}

	private void setItemRepostVideoView(final Feed feed, RepostVideoViewHolder holder) {
		Attachment feedCfg = feed.object.attachments.get(0);
		Feed repostFeed = feedCfg.feed;
		setItemVideoView(repostFeed, holder);
		// 转发文章显示的转发理由
		holder.myReason.setText(feed.object.title);
	}

	private void setItemRepostPictureView(final Feed feed, RepostPictureViewHolder holder, int position) {
		Attachment feedCfg = feed.object.attachments.get(0);
		Feed repostFeed = feedCfg.feed;
		setItemPictureView(repostFeed, holder, position);
		// 转发文章显示的转发理由
		holder.myReason.setText(feed.object.title);
	}

	private void setItemRepostTextView(final Feed feed, RepostTextViewHolder holder) {
		Attachment feedCfg = feed.object.attachments.get(0);
		Feed repostFeed = feedCfg.feed;
		setItemTextView(repostFeed, holder);
		// 转发文章显示的转发理由
		holder.myReason.setText(feed.object.title);
	}

	private void setItemVideoView(final Feed feed, VideoViewHolder holder) {
		// Only the first attachment's preview image is shown; with no attachments the photo view
		// is left untouched.
		if (feed.object.attachments.size() > 0) {
			Attachment attachment = feed.object.attachments.get(0);
			imgLoader.reqNetImage(attachment.preview, 2, holder.photo, imgHandler);
		}
	}

	private void setItemMusicView(final Feed feed, MusicViewHolder holder, int position) {
		if (feed.object.attachments.size() > 0) {
			holder.photo.setVisibility(View.VISIBLE);
			Attachment attachment = feed.object.attachments.get(0);
			// The music cover is requested square at a third of the row width, for example
			// "c191_u191" when widthPixels is 575.
			String processParam = String.format("c%1$d_u%2$d", (widthPixels / 3), (widthPixels / 3));
			String imgUrl = ImageManager.getTimgUrl(attachment.origin, processParam);
			imgLoader.reqNetImage(imgUrl, 2, holder.photo, imgHandler);
			if (attachment.musicInfo != null) {
				MusicInfo musicInfo = attachment.musicInfo;
				holder.musicName.setText(musicInfo.name);
				holder.musicInfo.setText(String.format("歌手：%1$s\n专辑：%2$s", musicInfo.singerName, musicInfo.albumName));
			}
			// The button is made non-clickable so a tap reaches the row's own listener.
			holder.musicAction.setClickable(false);
		}
	}

	private void setItemPictureView(final Feed feed, PictureViewHolder holder, int position) {
		setItemDefaultPhotoView(feed, holder);
		Logger.d("Visibility=" + holder.photoWraper.getVisibility());
		// The count shows only when setItemDefaultPhotoView chose the large photo wrapper.
		if (holder.photoWraper.getVisibility() == View.VISIBLE) {
			holder.count.setVisibility(View.VISIBLE);
			holder.count.setText("" + feed.object.attachments.size());
		}
	}

	private void setItemTextView(final Feed feed, TextViewHolder holder) {
		setItemDefaultPhotoView(feed, holder);
	}

	/**
	 * 设置主要图片
	 * 
	 * @param holder
	 */
	private void setItemDefaultPhotoView(final Feed feed, FeedViewHolder holder) {
		// Picks between a full-width photo, a square thumbnail or no photo from the first
		// attachment's size and the view mode; zero or missing sizes hide both wrappers.
		if (feed.object.attachments.size() > 0) {
			Attachment attachment = feed.object.attachments.get(0);
			Logger.i("width=" + attachment.width + ",height=" + attachment.height);
			// 封面图片地址
			String imgUrl = ImageManager.getTimgUrl(attachment.origin, coverDimen);
			if ((attachment.width > 0) && (attachment.height > 0)) {
				// 图片 flow 时，需要注意
				// 1.横图比竖图好：图片宽大于高；【宽度大于列表的0.75时，为长尺寸的图片】
				// 2.高度不能太大：一个头显示，算是体验不好
				if (imgViewMode == 2) {
					// In mode 2 only the thumbnail wrapper is hidden here, and no image is
					// requested.
					holder.smallPhotoWraper.setVisibility(View.GONE);
				} else if ((imgViewMode == 0)
						&& (attachment.width > (widthPixels * 0.75)) && (attachment.height < (attachment.width * 2))) {
					// 大图
					holder.photoWraper.setVisibility(View.VISIBLE);
					holder.smallPhotoWraper.setVisibility(View.GONE);
					// 图片等比例缩放
					ViewGroup.LayoutParams params = holder.photoWraper.getLayoutParams();
					params.width = widthPixels;
					params.height = (widthPixels * attachment.height) / attachment.width;
					holder.photoWraper.setLayoutParams(params);
					imgLoader.reqNetImage(imgUrl, 2, holder.photo, imgHandler);
				} else {
					// 小图
					holder.photoWraper.setVisibility(View.GONE);
					holder.smallPhotoWraper.setVisibility(View.VISIBLE);
					// Thumbnails use a square of a third of the row width, 191x191 at 575 px.
					ViewGroup.LayoutParams params = holder.smallPhotoWraper.getLayoutParams();
					params.width = widthPixels / 3;
					params.height = widthPixels / 3;
					holder.smallPhotoWraper.setLayoutParams(params);
					imgLoader.reqNetImage(imgUrl, 1, holder.smallPhoto, imgHandler);
				}
			} else {
				holder.photoWraper.setVisibility(View.GONE);
				holder.smallPhotoWraper.setVisibility(View.GONE);
			}
		} else {
			holder.photoWraper.setVisibility(View.GONE);
			holder.smallPhotoWraper.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置feed视图
	 * 
	 * @param feed
	 * @param holder
	 */
	private void setItemFeedView(Feed feed, FeedViewHolder holder) {
		// Loads the avatar and name of the entry's author; for a repost this is the reposter, not
		// the original author.
		imgLoader.reqNetImage(feed.actor.avatar, 0, holder.portrait, imgHandler);
		holder.name.setText(Helper.getDisplayUname(feed.actor));
		if (enableUserClick) {
			// 设置头像透明度
			DimenOnTouchListener dimenListener = new DimenOnTouchListener(feed.actor);
			holder.portrait.setOnTouchListener(dimenListener);
			IntentOnClickListener intentListener = new IntentOnClickListener(feed.actor);
			holder.name.setOnClickListener(intentListener);
		}
		holder.postTime.setText(Helper.dateFormat(feed.postedTime));
		// Only REPOST rows have the reason views, since their holders ran setRepostViewHolder.
		if (feed.type == Type.REPOST) {
			int reposterCount = feed.object.reposters.size();
			if (reposterCount > 0) {
				holder.reasonWraper.setVisibility(View.VISIBLE);
				Reposter reposter = feed.object.reposters.get(0);
				// Shows the first reposter's name and summary and links just the name range, from
				// 0 to the name's length, to that reposter's portrait.
				holder.repostReason.setLinkText(String.format("%1$s： %2$s",
						Helper.getDisplayUname(reposter.actor), Helper.filterFeedText(reposter.summary)),
						"beauty://portrait=" + reposter.actor.portrait, 0, Helper.getDisplayUname(reposter.actor)
								.length());
				// The "more" marker appears only when more than one reposter exists.
				if (reposterCount > 1) {
					holder.moreReason.setVisibility(View.VISIBLE);
				} else {
					holder.moreReason.setVisibility(View.GONE);
				}
			} else {
				holder.reasonWraper.setVisibility(View.GONE);
				holder.moreReason.setVisibility(View.GONE);
			}
			// 以下内容均显示被转发的原文
			Attachment forwarder = feed.object.attachments.get(0);
			// Replacing feed here makes the title, summary and tags below come from the reposted
			// original.
			feed = forwarder.feed;
			holder.repostFrom.setText(Helper.getDisplayUname(feed.actor));
		}
		// 设置Blog标题
		if (holder.title != null) {
			if (feed.object.title.equals("")) {
				holder.title.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(feed.object.title);
			}
		}

		if ((feed.object.summary != null) && !feed.object.summary.equals("")) {
			holder.content.setVisibility(View.VISIBLE);
			// Private entries show their summary only to their author, matched by name against the
			// logged-in user; others see a fixed notice.
			if (feed.object.flagPrivate) {// 私有
				if (hostName.equals(feed.actor.name)) {
					holder.content.setText(Helper.filterFeedText(feed.object.summary));
				} else {
					holder.content.setText(Helper.filterFeedText("该内容已被原作者设为仅自己可见"));
				}
			} else {
				holder.content.setText(Helper.filterFeedText(feed.object.summary));
			}

		} else {
			holder.content.setVisibility(View.GONE);
		}
		// 标签处理
		String tagsText = "";
		// Tags are joined with a trailing space each, so tags "a" and "bc" give "a bc ".
		for (String tag : feed.object.tags) {
			tagsText += tag + " ";
		}
		SpannableString s = new SpannableString(tagsText);
		int offset = 0;
		for (String tag : feed.object.tags) {
			BeautyURLSpan span = new BeautyURLSpan("beauty://tag=" + tag, 0xFF999999);
			s.setSpan(span, offset, offset + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Each span covers just the tag and the offset skips the tag plus its space, so "a bc
			// " gets spans 0-1 and 2-4.
			offset = offset + tag.length() + 1;
		}
		if (!tagsText.equals("")) {
			holder.tagsWraper.setVisibility(View.VISIBLE);
			holder.tags.setText(s);
			// The link movement method is needed for the tag spans to react to taps.
			holder.tags.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			holder.tagsWraper.setVisibility(View.GONE);
		}
	}

}
