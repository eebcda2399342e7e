package com.baidu.hi.blog.widget.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.baidu.hi.blog.config.Constant;

public class BeautyURLSpan extends URLSpan {

    /** 文字颜色设定*/
    private int textColor = 0xff333333;

    public BeautyURLSpan(Parcel src) {
        super(src);
    }

    public BeautyURLSpan(String url) {
        super(url);
    }

    public BeautyURLSpan(String url, int color) {
        super(url);
        textColor = color;
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        Context context = widget.getContext();
        if(!url.startsWith("beauty://")) {
            Intent urlIntent = new Intent("android.intent.action.VIEW", Uri.parse(url.startsWith("www.") ? "http://" + url : url));
            context.startActivity(urlIntent);
        } else if(url.startsWith("beauty://")) {
            url = url.replaceAll("beauty://", "");
            Intent intent = null;
            String type = url.split("=")[0];
            // value is the text between the first and second '='; the link must contain at least
            // one '='.
            String value = url.split("=")[1];
            if (type.equals("portrait")) {
                intent = new Intent(Constant.PERSON_INTENT);
                intent.putExtra("portrait", value);
            }
            if (type.equals("cnt_id")) {
                intent = new Intent(Constant.BLOG_INTENT);
                // A cnt_id value has the form "id,qurl": "12,xyz" sends cnt_id 12 and qurl xyz.
                String [] values = value.split(",");
                intent.putExtra("cnt_id", values[0]);
                intent.putExtra("qurl", values[1]);
            }
            if (type.equals("tag")) {
                intent = new Intent(Constant.TAG_INTENT);
                intent.putExtra("tag_name", value);
            }
            // Unknown types leave intent null, so the click does nothing.
            if (intent != null) {
                context.startActivity(intent);
            }
        } else {
            super.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        //去掉下划线，并设定颜色
        tp.setColor(textColor);
        tp.setUnderlineText(false);
    }
}
