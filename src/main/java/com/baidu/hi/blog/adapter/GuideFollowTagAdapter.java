/*
 * Shows guide-page tags as image cells, each drawing its selected or default cover drawable
 * according to the tag's isSelected flag. Cells reuse a TagViewHolder stored as the view's tag.
 * The keys list holds tag names, so add and insert ignore a tag whose name is already present, and
 * remove and clear keep the list aligned with the items.
 */
package com.baidu.hi.blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.model.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页，推荐关注频道
 */
public class GuideFollowTagAdapter extends ArrayAdapter<Tag> {

    private LayoutInflater inflater;

    private GridView gridView;

    private List<String> keys = new ArrayList<String>();

    private int layoutId = R.layout.guide_followtag_item;

    public GuideFollowTagAdapter(Context context, int layoutId) {
        // The base adapter gets 0 because getView inflates the layout passed here.
        super(context, 0);
        this.layoutId = layoutId;
        init(context);
    }

    public GuideFollowTagAdapter(Context context, int layoutId, List<Tag> objects) {
        super(context, 0, objects);
        this.layoutId = layoutId;
        init(context);
    }

    private void init(Context context) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setGridView(GridView gridView) {

        this.gridView = gridView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Tag item = getItem(position);

        TagViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(layoutId, null);

            holder = new TagViewHolder(convertView);

        } else {
            holder = (TagViewHolder) convertView.getTag();
        }

        setTagItemView(item, holder);

        return convertView;
    }

    private void setTagItemView(Tag item, TagViewHolder holder) {

        // The cover is chosen on every bind, so flipping isSelected and notifying the adapter
        // redraws the cell with the other drawable.
        if (item.isSelected) {
            holder.tagImage.setImageResource(item.selectedCover);
        } else {
            holder.tagImage.setImageResource(item.defaultCover);
        }
        // Center-crop fills the cell and trims any overflow, so covers of different proportions
        // fill their cells evenly.
        holder.tagImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    static class TagViewHolder {

        ImageView tagImage;

        public TagViewHolder(View box) {

            tagImage = (ImageView) box.findViewById(R.id.tag_image);

            box.setTag(this);
        }
    }

    @Override
    public void add(Tag object) {

        // Tags are keyed by name, so only the first of several same-name tags is kept.
        if (!keys.contains(object.name)) {
            super.add(object);

            keys.add(object.name);
        }
    }

    @Override
    public void insert(Tag object, int index) {

        if (!keys.contains(object.name)) {
            super.insert(object, index);

            keys.add(object.name);
        }
    }

    @Override
    public void remove(Tag object) {

        // The base list changes first, and the name is dropped from keys only if it was recorded.
        super.remove(object);

        if (keys.contains(object.name)) {
            keys.remove(object.name);
        }
    }

    @Override
    public void clear() {

        super.clear();

        keys.clear();
    }
}
