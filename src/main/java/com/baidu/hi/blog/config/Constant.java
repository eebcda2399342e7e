/*
 * Holds the app's shared constants: intent and broadcast action strings, service and result codes,
 * page sizes, and the HTTP endpoint templates. Most templates are format strings with positional
 * specifiers such as %1$d, filled in by String.format-style calls. Page sizes and the map key are
 * joined onto some URLs by concatenation. That joining runs once, during static initialisation,
 * because the fields are plain static, not final.
 */
package com.baidu.hi.blog.config;

public class Constant {
	public static final String USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36";
	public static String LOC_PROD_NAME = "BaiduSpaceAndroidAPP";
	/**
	 * Appended to DATA_MAP_POI_URL when the class initialises, so assigning a new value later does
	 * not change that URL.
	 */
	public static String MAP_POI_KEY = "YOUR_MAP_POI_KEY";
	public static String MSUIC_SCOPE = "music_musicdata_basic,music_search_basic";
	public static String MUSIC_APP_KEY = "YOUR_MUSIC_APP_KEY";
	public static String MUSIC_SECRET_KEY = "YOUR_MUSIC_SECRET_KEY";
	public static String SPACE_BDSTOKEN_KEY = "YOUR_BDSTOKEN_KEY";

	/* Intent */
	public static String PERSON_INTENT = "com.baidu.hi.blog.app.PERSON";
	public static String BLOG_INTENT = "com.baidu.hi.blog.app.BLOG";
	public static String LEFT_MENU_INTENT = "com.baidu.hi.blog.app.LEFT_MENU";
	public static String REPOST_INTENT = "com.baidu.hi.blog.app.REPOST";
	public static String TEXT_INTENT = "com.baidu.hi.blog.app.TEXT";
	public static String LOCATION_INTENT = "com.baidu.hi.blog.app.LOCATION";
	public static String HOME_INTENT = "com.baidu.hi.blog.app.HOME";
	public static String MESSAGE_INTENT = "com.baidu.hi.blog.app.MESSAGE";
	public static String FOLLOW_TAGS_INTENT = "com.baidu.hi.blog.app.FOLLOW_TAGS";
	public static String TAG_INTENT = "com.baidu.hi.blog.app.TAG";
	public static String PROFILES_INTENT = "com.baidu.hi.blog.app.PROFILES";
	public static String LOGIN_INTENT = "beauty.intent.LOGIN";
	public static String REGIST_INTENT = "beauty.intent.REGIST";
	public static String IMAGE_BROWSER_INTENT = "com.baidu.hi.blog.app.IMAGE_BROWSER";
	public static String SETTINGS_INTENT = "com.baidu.hi.blog.app.SETTINGS";
	public static String FEEDBACK_INTENT = "com.baidu.hi.blog.app.FEEDBACK";
	public static String ABOUT_INTENT = "com.baidu.hi.blog.app.ABOUT";
	public static String GUIDE_INTENT = "com.baidu.hi.blog.app.GUIDE";
	public static int ADD_SHORTCUTS_ADDED = 1;

	/* Message Service */
	public static String MESSAGE_SERVICE_INTENT = "com.baidu.hi.blog.service.MESSAGE_SERVICE";
	public static String MESSAGE_RECEIVER_START_ACTION = "com.baidu.hi.blog.receiver.MESSAGE_START_RECEIVER";
	public static String MESSAGE_RECEIVER_VERSION_ACTION = "com.baidu.hi.blog.receiver.MESSAGE_CHECK_VERSION_RECEIVER";
	/**
	 * Values are 5, 2*60 = 120 and 5*60 = 300; the names mark them as seconds, so callers must
	 * convert them before using a millisecond-based API.
	 */
	public static long SECOND_PUSH_MESSAGE_DELAY = 5;
	public static long SECOND_PUSH_MESSAGE_APP = 2 * 60;
	public static long SECOND_PUSH_MESSAGE_SER = 5 * 60;
	/* Music Service */
	public static String MUSIC_SERVICE_INTENT = "com.baidu.hi.blog.service.MUSIC_SERVICE";
	public static String MUSIC_RECEIVER_STOP_ACTION = "com.baidu.hi.blog.receiver.MUSIC_STOP_RECEIVER";
	public static String MUSIC_RECEIVER_PLAY_ACTION = "com.baidu.hi.blog.receiver.MUSIC_PLAY_RECEIVER";
	public static String MUSIC_RECEIVER_PAUSE_ACTION = "com.baidu.hi.blog.receiver.MUSIC_PAUSE_RECEIVER";
	/* Extra */
	public static int FEED_FROM_MAIN_PAGE = 0;
	public static int FEED_FROM_PERSON_PAGE = 1;
	public static int TEXT_LOCATION_REQUEST_CODE = 100;
	public static int TEXT_LOCATION_RESULT_CODE = 200;

	/**
	 * Codes 1 to 7 are distinct so a receiver can tell the kinds of message apart; reusing a value
	 * would merge two cases.
	 */
	public static int SERVICE_NEW_MESSAGE_CODE = 1;
	public static int SERVICE_NEW_FEED_CODE = 2;
	public static int SERVICE_NEW_VERSION_CODE = 3;
	public static int SERVICE_CHECK_VERSION_CODE = 4;
	public static int SERVICE_MUSIC_STATUS_CODE = 5;
	public static int SERVICE_CREATE_BLOG_CODE = 6;
	public static int SERVICE_DELETE_BLOG_CODE = 7;
	/**
	 * Playback states 1 to 3, separate from SERVICE_MUSIC_STATUS_CODE, which is 5.
	 */
	public static int MUSIC_PALYING = 1;
	public static int MUSIC_PAUSED = 2;
	public static int MUSIC_STOP = 3;
	public static int RESULT_DELETE_BLOG_CODE = 30001;
	/**
	 * Pixel sizes 320 and 640.
	 */
	public static int UPLOAD_MIDDLE_SIZE = 320;
	public static int UPLOAD_HIGHT_SIZE = 640;

	public static String BASE_TEMP_DIR = "/Android/data/";

	/* Url */
	public static String FROM = "android";
	public static String RETYPE_JSON = "json";
	public static String GUIDE_ACTIVATE_URL = "http://hi.baidu.com/go/mapi/set/qurl/v1";
	public static String GUIDE_ADDTAG_URL = "http://hi.baidu.com/tag/mapi/set/addtagsfollow/v1";
	public static String GUIDE_ADDFRIENDS_URL = "http://hi.baidu.com/qfriend/mapi/set/addcarebytags/v1";
	public static String GUIDE_MARKGUIDED_URL = "http://hi.baidu.com/go/mapi/set/guidequrl/v1";

	public static int FEED_PAGE_NUMBER = 10;
	/**
	 * Arguments in order: %1$d postedtime, %2$d id, %3$d, which becomes part of the parameter name
	 * (e.g. 7 gives b7=1). With number=10 this becomes "...&number=10"; flagdirec=1 here and 0 in
	 * the next and first variants.
	 */
	public static String DATA_NEW_FEED_URL = "http://hi.baidu.com/home/data/feed?from=android&qing_request_source=home_request&postedtime=%1$d&id=%2$d&tags=&b%3$d=1&flagdirec=1&type=json&number="
			+ Constant.FEED_PAGE_NUMBER;
	public static String DATA_NEXT_FEED_URL = "http://hi.baidu.com/home/data/feed?from=android&qing_request_source=home_request&postedtime=%1$d&id=%2$d&tags=&b%3$d=1&flagdirec=0&type=json&number="
			+ Constant.FEED_PAGE_NUMBER;
	/**
	 * Identical to DATA_NEXT_FEED_URL except the page size: FEED_PAGE_NUMBER * 2 = 20, so
	 * number=20.
	 */
	public static String DATA_FIRST_FEED_URL = "http://hi.baidu.com/home/data/feed?from=android&qing_request_source=home_request&postedtime=%1$d&id=%2$d&tags=&b%3$d=1&flagdirec=0&type=json&number="
			+ Constant.FEED_PAGE_NUMBER * 2;
	public static int USER_FEED_PAGE_NUMBER = 10;
	/**
	 * %1$s is inserted right after "new" in the path with no separator, and %2$d is the page
	 * index.
	 */
	public static String DATA_USER_FEED_URL = "http://hi.baidu.com/new%1$s?from=android&type=json&page=%2$d";
	/**
	 * Arguments: %1$s the encoded thread id, %2$d the start offset, %3$d the count.
	 */
	public static String DATA_FEED_COMMENT_URL = "http://hi.baidu.com/qcmt/data/cmtlist?from=android&thread_id_enc=%1$s&start=%2$d&count=%3$d&orderby_type=1&favor=2&type=smblog&cmttype=json";

	/**
	 * %1$s query, %2$f and %3$f the coordinates (printed with six decimal places by the default
	 * %f), %4$d radius; the key comes from MAP_POI_KEY.
	 */
	public static String DATA_MAP_POI_URL = "http://api.map.baidu.com/place/search?query=%1$s&location=%2$f,%3$f&radius=%4$d&output=json&key="
			+ Constant.MAP_POI_KEY;
	/**
	 * The next three templates query the same endpoint, each filling exactly one of name, portrait
	 * or qurl and leaving the other two empty.
	 */
	public static String DATA_PROFILE_NAME_URL = "http://hi.baidu.com/wise/data/app/user?from=android&name=%1$s&qurl=&portrait=&json=1";
	public static String DATA_PROFILE_PORTRAIT_URL = "http://hi.baidu.com/wise/data/app/user?from=android&name=&qurl=&portrait=%1$s&json=1";
	public static String DATA_PROFILE_QURL_URL = "http://hi.baidu.com/wise/data/app/user?from=android&name=&qurl=%1$s&portrait=&json=1";

	/**
	 * %1$s follows the host directly, so it must begin with "/" for the URL to be valid.
	 */
	public static String DATA_BLOG_URL = "http://hi.baidu.com%1$s/item/%2$s?from=android&type=json";

	/**
	 * These submit URLs carry no placeholders and are used as they are.
	 */
	public static String SUBMIT_DELETE_BLOG_URL = "http://hi.baidu.com/pub/submit/deleteblog?from=android";
	public static String SUBMIT_REPOST_URL = "http://hi.baidu.com/pub/submit/createrepost?from=android";
	public static String SUBMIT_CMT_URL = "http://hi.baidu.com/qcmt/submit/createcmt?from=android&type=smblog";
	public static String SUBMIT_TEXT_URL = "http://hi.baidu.com/pub/submit/createtext?from=android";

	public static int FRIEND_PAGE_NUMBER = 8;
	/**
	 * Takes five arguments: path prefix (also starting with "/"), user name, type, page number and
	 * portrait; rn is fixed at FRIEND_PAGE_NUMBER = 8.
	 */
	public static String DATA_FRIEND_URL = "http://hi.baidu.com%1$s/qfriend/data/frdlist?from=android&asyn=1&tpltype=json&uname=%2$s&type=%3$d&pn=%4$d&portrait=%5$s&rn="
			+ Constant.FRIEND_PAGE_NUMBER;

	public static int MESSAGE_PAGE_NUMBER = 10;
	/**
	 * %1$d page, %2$d forms the parameter name b<n>; number is fixed at 10.
	 */
	public static String DATA_MESSAGE_URL = "http://hi.baidu.com/qmsg/data/msglist?from=android&p=%1$d&qing_request_source=&b%2$d=1&type=json&number="
			+ Constant.MESSAGE_PAGE_NUMBER;

	public static int MAX_FOLLOW_TAGS_NUMBER = 100;
	/**
	 * num is fixed at MAX_FOLLOW_TAGS_NUMBER = 100; %2$d forms the parameter name _<n>.
	 */
	public static String DATA_FOLLOW_TAGS_URL = "http://hi.baidu.com/tag/data/taglist?from=android&type=json&asyn=1&portrait=%1$s&_%2$d=1&qing_request_source=&num="
			+ Constant.MAX_FOLLOW_TAGS_NUMBER;

	public static int TAG_FEED_PAGE_NUMBER = 10;
	public static String DATA_RECOMMEND_TAGS_URL = "http://hi.baidu.com/tag?from=android&type=json";
	public static String DATA_TAG_STATUS_URL = "http://hi.baidu.com/wise/tag/%1$s/feeds?from=android&json=1";
	/**
	 * Needs six arguments in specifier order, not text order: id, tags, postedtime, goto, the b<n>
	 * suffix, and last flagdirec as %6$d.
	 */
	public static String DATA_TAG_FEED_URL = "http://hi.baidu.com/tag/data/feedlist?from=android&id=%1$d&qing_request_source=&tags=%2$s&type=json&flagdirec=%6$d&postedtime=%3$d&goto=%4$s&b%5$d=1&number="
			+ Constant.TAG_FEED_PAGE_NUMBER;
	/**
	 * The tag name is inserted unencoded, so callers must URL-encode it first; the follow and
	 * unfollow templates take the same two arguments.
	 */
	public static String SUBMIT_FOLLOW_TAG_URL = "http://hi.baidu.com/tag/submit/followtag?from=android&tagname=%1$s&bdstoken=%2$s";
	public static String SUBMIT_UNFOLLOW_TAG_URL = "http://hi.baidu.com/tag/submit/unfollowtag?from=android&tagname=%1$s&bdstoken=%2$s";
	public static String SUBMIT_UPLOAD_PIC_URL = "http://hi.baidu.com/pub/submit/uploadpic";
	/**
	 * %1$s is again a path prefix placed straight after the host.
	 */
	public static String SUBMIT_FRIEND_ADD_CARE_URL = "http://hi.baidu.com%1$s/qfriend/submit/addcare";
	public static String SUBMIT_FRIEND_DEL_CARE_URL = "http://hi.baidu.com%1$s/qfriend/submit/deletecare";
	public static String DATA_UNREAD_URL = "http://hi.baidu.com/qmsg/data/unread?from=android";
	public static String SUBMIT_THEME_URL = "http://hi.baidu.com/set/submit/theme?from=android";
	public static String SUBMIT_AVATAR_URL = "http://hi.baidu.com/set/submit/avatar?from=android";
	/**
	 * %1$s fills the channel query parameter.
	 */
	public static String DATA_VERSION_URL = "http://hi.baidu.com/wise/data/app/version?from=android&json=1&channel=%1$s";
	public static String SUBMIT_FEEDBACK_URL = "http://hi.baidu.com/go/submit/feedback?from=android";

}
