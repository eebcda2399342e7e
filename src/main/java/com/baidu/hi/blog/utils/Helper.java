/*
 * Static helpers that the app's screens call for small, independent jobs; they keep no state of
 * their own. Three getters cast the application context to BaseApplication and return the network
 * thread, image thread and HTTP client it holds, so a Context whose application is not a
 * BaseApplication fails with ClassCastException. The rest are pure text and number routines:
 * cleaning feed summaries, turning flash player addresses into page addresses, editing '#...#'
 * location tags, splitting comma lists, ordering JSON items by id, converting dp to pixels,
 * hashing with MD5 and reading the app's version code.
 */
package com.baidu.hi.blog.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.HandlerThread;

import com.baidu.hi.blog.BaseApplication;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.graphics.ImageManager;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Actor;
import com.baidu.hi.blog.net.DroidHttpClient;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目辅助类
 */
public class Helper {

    /**
     * 获取网络请求线程
     * 
     * @param activity
     * @return
     */
    public static HandlerThread getNetThread(Context activity) {
        // Going through getApplicationContext lets an Activity, a Service or the application
        // itself be passed and still reach the one application object.
        BaseApplication application = (BaseApplication) activity.getApplicationContext();
        return application.getNetThread();
    }

    /**
     * 获取图片下载线程
     * 
     * @param activity
     * @return
     */
    public static HandlerThread getImageThread(Context activity) {
        BaseApplication application = (BaseApplication) activity.getApplicationContext();
        return application.getImageThread();
    }

    /**
     * 获取HttpClient
     * 
     * @param activity
     * @return
     */
    public static DroidHttpClient getHttpClient(Context activity) {
        BaseApplication application = (BaseApplication) activity.getApplicationContext();
        return application.getHttpClient();
    }

    /**
     * 过滤新鲜事摘要内容
     * 
     * @param text
     * @return
     */
    public static String filterFeedText(String text) {
        // 140 characters is the default summary length; longer text is cut and gets '...' appended
        // by the two-argument version.
        return filterFeedText(text, 140);
    }

    /**
     * 按照时间格式化显示
     * 
     * @param stamp
     * @return
     */
    public static String dateFormat(int stamp) {
        // A stamp that falls on the current day ignores this pattern and shows only the time; see
        // the two-argument version.
        return dateFormat(stamp, "yyyy-MM-dd");
    }

    /**
     * 按照时间格式化显示
     * 
     * @param stamp
     * @param fmt
     * @return
     */
    public static String dateFormat(int stamp, String fmt) {
        // stamp is in seconds, and widening it to long before multiplying by 1000 keeps the
        // millisecond value from overflowing int arithmetic.
        Date date = new Date(new Long(stamp) * 1000);
        Date today = new Date();
        SimpleDateFormat sdf;
        // Year, month and day are compared with the device clock in the default time zone, so a
        // stamp from today prints as 'HH:mm' and any other day uses fmt.
        if (date.getYear() == today.getYear() && date.getMonth() == today.getMonth()
                && date.getDate() == today.getDate()) {
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            sdf = new SimpleDateFormat(fmt);
        }
        return sdf.format(date);
    }

    /**
     * 解析Flash地址为视频播放页面地址
     * 
     * @param swfUrl
     * @return
     */
    public static String parseVideoPageUrl(String swfUrl) {
        String pattern;
        // The empty string is returned when no known host is in the address or its pattern does
        // not match, so callers must test for empty rather than null.
        String videoUrl = "";
        if (swfUrl.contains("qiyi.com")) {
            // Captures the folder, eight-digit number and id before '.swf', e.g.
            // '/abc/12345678/x9y.swf' gives 'abc/12345678/x9y' as the page path.
            pattern = "/([a-z]+/\\d{8}/[a-z0-9]+)\\.swf";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(swfUrl);
            if (m.find()) {
                Logger.d(m.group(1));
                videoUrl = String.format("http://www.iqiyi.com/%1$s.html", m.group(1));
            }
        } else if (swfUrl.contains("youku.com")) {
            pattern = "/sid/([a-zA-z0-9]+)/v\\.swf";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(swfUrl);
            if (m.find()) {
                Logger.d(m.group(1));
                videoUrl = String.format("http://v.youku.com/v_show/id_%1$s.html", m.group(1));
            }
        } else if (swfUrl.contains("tudou.com")) {
            // The id must be followed directly by '/&'; an address that ends at the id yields no
            // match.
            pattern = "/v/([a-zA-Z0-9]+)/&";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(swfUrl);
            if (m.find()) {
                Logger.d(m.group(1));
                videoUrl = String.format("http://www.tudou.com/programs/view/%1$s/", m.group(1));
            }
        } else if (swfUrl.contains("ku6.com")) {
            // This id may contain dots, unlike the ids in the other patterns.
            pattern = "refer/([a-zA-Z0-9.]+)/v\\.swf";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(swfUrl);
            if (m.find()) {
                Logger.d(m.group(1));
                videoUrl = String.format("http://v.ku6.com/show/%1$s.html", m.group(1));
            }
        } else if (swfUrl.contains("letv.com")) {
            // Only a numeric id given as the first query parameter of the player address is
            // accepted.
            pattern = "player/swfPlayer\\.swf\\?id=(\\d+)";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(swfUrl);
            if (m.find()) {
                Logger.d(m.group(1));
                videoUrl = String.format("http://www.letv.com/ptv/vplay/%1$s.html", m.group(1));
            }
        } else if (swfUrl.contains("yinyuetai.com")) {
            pattern = "video/swf/(\\d+)/";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(swfUrl);
            if (m.find()) {
                Logger.d(m.group(1));
                videoUrl = String.format("http://www.yinyuetai.com/video/%1$s", m.group(1));
            }
        }
        return videoUrl;
    }

    /**
     * 过滤新鲜事摘要内容
     * 
     * @param text
     * @param length
     * @return
     */
    public static String filterFeedText(String text, int length) {
        // 去除HTML标签
        StringBuffer filterText = new StringBuffer();
        // Tags are removed before entities are decoded. An encoded "&lt;b&gt;" therefore survives
        // as the literal text "<b>" rather than being stripped.
        Matcher m = Pattern.compile("<([^>]*)>").matcher(text);
        // Each tag, opening or closing and with its attributes, is replaced by nothing; a '<' with
        // no later '>' stays as text.
        while (m.find()) {
            m.appendReplacement(filterText, "");
        }
        m.appendTail(filterText);
        // A run of &nbsp; becomes one space, so "a&nbsp;&nbsp;b" gives "a b".
        String nbspText = Pattern.compile("(&nbsp;)+").matcher(filterText).replaceAll(" ");
        String ltText = Pattern.compile("&lt;").matcher(nbspText).replaceAll("<");
        String gtText = Pattern.compile("&gt;").matcher(ltText).replaceAll(">");
        String quotText = Pattern.compile("&quot;").matcher(gtText).replaceAll("\"");
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and is not turned into "<".
        String ampText = Pattern.compile("&amp;").matcher(quotText).replaceAll("&");
        // Carriage returns become line feeds first, so '\r\n' turns into '\n\n' and the next step
        // folds it into a single line feed.
        String crText = Pattern.compile("(\\r)+").matcher(ampText).replaceAll("\n");
        String lfText = Pattern.compile("(\\n)+").matcher(crText).replaceAll("\n");
        // Only line feeds at the two ends are removed; spaces at the ends and single line feeds
        // inside stay.
        String trimmed = Pattern.compile("(^\\n+|\\n+$)").matcher(lfText).replaceAll("");
        // Length is counted in chars after cleaning, e.g. with length 140 a 150-char result keeps
        // its first 140 chars plus '...', 143 in all.
        if (trimmed.length() > length) {
            return String.format("%1$s...", trimmed.substring(0, length));
        }
        return trimmed;
    }

    /**
     * 提取正文图片
     * 
     * @param text
     * @param size
     * @return
     */
    public static StringBuffer parseTextImage(String text, String size) {
        StringBuffer bufferText = new StringBuffer();
        // Only img tags whose src is in double quotes match; tags with single-quoted or unquoted
        // src pass through unchanged.
        Matcher mLocal = Pattern.compile("<img[^>]*src=\"([^>\"]+)\"[^>]*>").matcher(text);
        while (mLocal.find()) {
            // Each image becomes a link to its full address tagged '#image', wrapping an img whose
            // src is the resized address ImageManager gives for size; the tag's other attributes
            // are dropped.
            mLocal.appendReplacement(bufferText,
                    String.format("<a href=\"%1$s#image\"><img src=\"%2$s\"/></a>", mLocal.group(1),
                            ImageManager.getTimgUrl(mLocal.group(1), size)));
        }
        mLocal.appendTail(bufferText);
        return bufferText;
    }

    /**
     * 清除地理位置信息
     * 
     * @param text
     * @return
     */
    public static String clearLocalInfo(String text) {
        StringBuffer replaceText = new StringBuffer();
        // Removes every '#...#' pair with the text between, e.g. 'hi #Home# there' becomes 'hi
        // there'; a lone '#' with no partner stays.
        Matcher p = Pattern.compile("#([^#]*)#").matcher(text);
        while (p.find()) {
            p.appendReplacement(replaceText, "");
        }
        p.appendTail(replaceText);
        return replaceText.toString();
    }

    /**
     * 替换地理位置信息
     * 
     * @param text
     * @param replace
     * @return
     */
    public static String replaceLocalInfo(String text, String replace) {
        boolean hasLocal = false;
        StringBuffer replaceText = new StringBuffer();
        Matcher p = Pattern.compile("#([^#]*)#").matcher(text);
        while (p.find()) {
            // Only the first tag is swapped for the new one and every later tag is deleted, e.g.
            // 'a #x# b #y#' with 'z' gives 'a #z# b '.
            p.appendReplacement(replaceText, hasLocal ? "" : String.format("#%1$s#", replace));
            hasLocal = true;
        }
        p.appendTail(replaceText);
        // With no tag in the text the new one is appended at the end, so the result carries the
        // new tag either way.
        if (!hasLocal) {
            replaceText.append(String.format("#%1$s#", replace));
        }
        return replaceText.toString();
    }

    /**
     * 解析逗号分隔的字符串
     * 
     * @param text
     * @return
     */
    public static String[] parseCommaString(String text) {
        // An ASCII comma takes priority over a full-width comma and only one kind is split on;
        // empty text gives an empty array, and String.split drops trailing empty parts, e.g.
        // 'a,b,' gives two items.
        return (text.indexOf(",") > -1 ? text.split(",") : (text.indexOf("，") > -1 ? text.split("，")
                : (text.length() > 0 ? new String[] { text } : new String[] {})));
    }

    /**
     * 按id倒序排序
     * 
     * @param jsonList
     * @return
     */
    public JSONObject[] feedSort(JSONObject[] jsonList) {
        // Sorts the passed array in place and returns that same array, largest id first.
        Arrays.sort(jsonList, new DateComparator());
        return jsonList;
    }

    /**
     * 按id倒序比较
     * 
     */
    public static class DateComparator implements Comparator<JSONObject> {

        @Override
        public int compare(JSONObject json1, JSONObject json2) {
            int int1 = 0;
            try {
                // A larger id sorts earlier; if either object lacks an int id the exception is
                // printed and 0 is returned.
                int1 = json1.getInt("id") > json2.getInt("id") ? -1 : 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return int1;
        }
    }

    public static int dip2px(Context context, float dipValue) {
        // density is pixels per dp, and adding 0.5 before the cast rounds to the nearest pixel,
        // e.g. 11 dp at density 1.5 gives 16.5 + 0.5 = 17 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static String md5(String s) {
        // Null gives an empty string; the same empty result comes back if the digest cannot be
        // created.
        if (s == null) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            md.update(s.getBytes());
            byte b[] = md.digest();
            int i;
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed, so adding 256 maps -1 to 255; values below 16 get a leading
                // zero so each byte yields two hex digits, e.g. 10 gives '0a', and the whole
                // result is 32 characters.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16) {
                    result.append("0");
                }
                result.append(Integer.toHexString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static String getDisplayUname(Actor user) {
        if (user == null) {
            return "";
        }
        // The nickname is used unless it is null or empty; then the account name is returned,
        // which may itself be null.
        return (user.nickname == null || "".equals(user.nickname)) ? user.name : user.nickname;
    }

    public static String getBdstoken(String bduss) {
        // The token is the 32-character MD5 of the session value followed by a fixed key; a null
        // bduss is joined as the text 'null'.
        return Helper.md5(bduss + Constant.SPACE_BDSTOKEN_KEY);
    }

    public static String getDataUseQingUrl(String actionUrl) {
        String dataUseQingUrl = "";
        if (actionUrl != null) {
            dataUseQingUrl = actionUrl;
            // Only one leading slash is removed, e.g. '/a/b' gives 'a/b' and '//a' gives '/a';
            // null gives an empty string.
            if (dataUseQingUrl.indexOf("/") == 0) {
                dataUseQingUrl = dataUseQingUrl.substring(1);
            }
        }
        return dataUseQingUrl;
    }

    public static int getVersionCode(Context context) {
        int code = 0;
        try {
            PackageManager manager = context.getPackageManager();
            // Looks up this app's own package; if the lookup fails the exception is printed and 0
            // is returned.
            PackageInfo info = manager.getPackageInfo(context.getApplicationInfo().packageName, 0);
            code = info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
}
