/*
 * Feeds a list view with one image row per photo URL, taken either from a caller's list or from
 * each attachment's origin field. Both constructors compute a width token from the screen once.
 * getView turns every URL into a resized-image URL with that token and asks the HandlerImgLoader
 * to fetch it into the row's ImageView. iniImgLoad must be called before rows are drawn, because
 * getView uses the loader and handler it stores.
 */
package com.baidu.hi.blog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.graphics.HandlerImgLoader;
import com.baidu.hi.blog.graphics.ImageManager;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.model.Attachment;

import java.util.ArrayList;
import java.util.List;

public class FlowPhotoAdapter extends BaseAdapter {

    private List<String> photos = new ArrayList<String>();

    private LayoutInflater inflater;

    private HandlerImgLoader imgLoader;

    private Handler imgHandler;

    private String coverDimen;

    private Context context;

    public FlowPhotoAdapter(Context ctx, List<String> photos) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = ctx;
        // The caller's list is kept by reference rather than copied, so later changes to it show
        // up in getCount and getItem.
        this.photos = photos;

        // Must run after context is set, because getCoverDimen reads the display metrics through
        // it.
        coverDimen = getCoverDimen();
    }

    public FlowPhotoAdapter(List<Attachment> attachments, Context ctx) {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = ctx;

        int len = attachments.size();
        for (int i = 0; i < len; i++) {
            // Only the origin URL of each attachment is kept, and an empty list yields an adapter
            // with zero rows.
            photos.add(attachments.get(i).origin);
        }

        coverDimen = getCoverDimen();
    }

    /**
     * 图片第三方下载要用的
     */
    public void iniImgLoad(HandlerImgLoader imgLoader, Handler imgHandler) {

        this.imgLoader = imgLoader;
        this.imgHandler = imgHandler;
    }

    /**
     * 计算cover的尺寸
     */
    public String getCoverDimen() {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int maxWidth = dm.widthPixels;
        // 最大预览图宽度
        maxWidth = Math.min(maxWidth, 575);
        // The screen width is capped at 575 pixels and prefixed with w, so a 1080-pixel-wide
        // screen gives "w575" and a 480-pixel one gives "w480".
        String dimen = String.format("w%1$d", maxWidth);
        return dimen;
    }

    @Override
    public int getCount() {

        return photos.size();
    }

    @Override
    public String getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.flow_photo_item, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Logger.i("flow image url="+getItem(position));
        // The load is requested on every bind, including recycled rows, so a reused ImageView is
        // pointed at this position's URL.
        imgLoader.reqNetImage(ImageManager.getTimgUrl(getItem(position), coverDimen),
                              2, holder.photo, imgHandler);
        // Reset on each bind because a recycled row keeps whatever background it was given before.
        holder.photo.setBackgroundColor(Color.BLACK);
        
        return convertView;
    }

    static class ViewHolder {

        ImageView photo;

        public ViewHolder(View box) {

            photo = (ImageView) box.findViewById(R.id.photo1);

            // Tagging the row with its holder lets getView recover it from a recycled convertView
            // without calling findViewById again.
            box.setTag(this);
        }
    }
}
