/*
 * A TextView that turns matched substrings into clickable BeautyURLSpan links. addMatchLinks wraps
 * each match of a pattern in a span over the given text. The setLinkText overloads either link
 * every URL_PATTERN match or put one fixed link over a character range, then install
 * LinkMovementMethod so the spans receive clicks. Android auto-linking is cleared in the
 * constructor, so only these spans act as links.
 */
package com.baidu.hi.blog.widget.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkTextView extends TextView {

    /** @ 匹配正则表达式*/
    public static final String AT_REGULAR = "@[a-zA-Z][a-zA-Z0-9_\\-]{0,14}";

    /** URL 匹配正则表达式*/
    public static final String URL_REGULAR = "(http://|https://|www\\.)([a-zA-z0-9\\.\\-%/\\?&_=\\+#:~!,'\\*\\^$]+)";

    /** @模式匹配模式*/
    public static final Pattern AT_PATTERN = Pattern.compile(AT_REGULAR);

    /** URL模式匹配模式*/
    public static final Pattern URL_PATTERN = Pattern.compile(URL_REGULAR);

    /**
     * @param context 上下文
     */
    public LinkTextView(Context context) {
        // Chains to the three-argument constructor so setAutoLinkMask(0) runs whichever
        // constructor is used.
        this(context,null);
    }

    /**
     * @param context 上下文
     * @param attrs
     */
    public LinkTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * @param context 上下文
     * @param attrs
     * @param defStyle
     */
    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A mask of 0 turns off Linkify, which would otherwise add its own URLSpans whenever text
        // is set.
        setAutoLinkMask(0);//清空默认配置
    }

    /**
     * 为content中的满足pattern的字符串添加超链接
     *
     * @param content
     * @param pattern
     * @return
     */
    public SpannableStringBuilder addMatchLinks(String content,Pattern pattern, int color) {
        SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(content);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            BeautyURLSpan urlspan = null;
            // A colour of 0 selects BeautyURLSpan's default colour, so fully transparent black
            // cannot be requested through this method.
            if (color == 0) {
                urlspan = new BeautyURLSpan(matcher.group());
            } else {
                urlspan = new BeautyURLSpan(matcher.group(),color);
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match out of the
            // link.
            spanStrBuilder.setSpan(urlspan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStrBuilder;
    }

    /**
     * 设置文本，并对文本中的匹配规则的网址url自动加上超链接
     *
     * @param content 内容
     */
    public void setLinkText(String content) {
        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans.
        setText(addMatchLinks(content,URL_PATTERN, 0));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置文本，并对文本中的匹配规则的网址url自动加上超链接
     *
     * @param content 内容
     */
    public void setLinkText(String content, int color) {
        setText(addMatchLinks(content,URL_PATTERN, color));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置文本，并将整段文本设为指定链接
     *
     * @param content 内容
     */
    public void setLinkText(String content, String link) {
        // The link covers the whole string, from 0 to content.length().
        setLinkText(content,link,0,content.length());
    }

    /**
     * 设置文本，并将从start起到末尾的文本设为指定链接
     *
     * @param content 内容
     */
    public void setLinkText(String content, String link, int start) {
        setLinkText(content,link,start,content.length());
    }

    /**
     * 设置文本，并将start到end之间的文本设为指定链接
     *
     * @param content 内容
     */
    public void setLinkText(String content, String link,int start,int end) {
        SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(content);
        BeautyURLSpan urlspan = new BeautyURLSpan(link);
        // start and end must lie within content and start must not exceed end, or setSpan throws.
        spanStrBuilder.setSpan(urlspan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spanStrBuilder);
        setMovementMethod(LinkMovementMethod.getInstance());
        // setMovementMethod with LinkMovementMethod makes the view focusable, so focus is switched
        // off again afterwards.
        setFocusable(false);
    }
}
