/*
 * Lists tags by name with an unread-count badge, reusing rows through a TagViewHolder stored in
 * each view's tag. The keys list mirrors tag names, so add and insert ignore a tag whose name is
 * already present, while remove and clear keep the two in step. After setListView, setFooterView
 * can attach a "more" footer whose button the caller gets from getReadMoreBtn.
 */
package com.baidu.hi.blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends ArrayAdapter<Tag> {

    private View footerView;

    private LayoutInflater inflater;

    private ListView listView;

    private Button readMoreBtn;

    private List<String> keys = new ArrayList<String>();

    /**
     * Replaced by the constructor argument. The base adapter receives 0 because getView inflates
     * this layout itself.
     */
    private int layoutId = R.layout.friend_mime_item;

    public TagAdapter(Context context, int textViewResourceId) {
        super(context, 0);
        layoutId = textViewResourceId;
        init(context);
    }

    public TagAdapter(Context context, int textViewResourceId, List<Tag> objects) {
        super(context, 0, objects);
        layoutId = textViewResourceId;
        init(context);
    }

    private void init(Context context) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListView(ListView listView) {

        this.listView = listView;
    }

    public void setFooterView() {

        // Nothing is created without a list view, so getFooterView and getReadMoreBtn return null
        // until setListView has been called first.
        if (listView != null) {
            // 底部“更多”
            footerView = inflater.inflate(R.layout.feed_item_read_more, null);
            readMoreBtn = (Button) footerView.findViewById(R.id.readMoreBtn);
            listView.addFooterView(footerView);
        }
    }

    public View getFooterView() {

        return footerView;
    }

    public Button getReadMoreBtn() {

        return readMoreBtn;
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

        // Counts above 99 collapse, so 150 shows "99+" and 7 shows "7". Zero or a negative count
        // hides the badge with INVISIBLE, which keeps its space in the row.
        if (item.unreadNum > 0) {
            holder.number.setVisibility(View.VISIBLE);
            holder.number.setText(item.unreadNum > 99 ? "99+" : item.unreadNum + "");
        } else {
            holder.number.setVisibility(View.INVISIBLE);
        }
        // Set on every bind so a recycled row never shows the previous tag's name.
        holder.tagName.setText(item.name);
    }

    static class TagViewHolder {

        TextView tagName;

        TextView number;

        public TagViewHolder(View box) {

            tagName = (TextView) box.findViewById(R.id.tagName);
            number = (TextView) box.findViewById(R.id.unreadNum);

            box.setTag(this);
        }
    }

    @Override
    public void add(Tag object) {

        // Tags are keyed by name, so a second tag with the same name is ignored and the adapter is
        // not notified.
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

        // The base list changes first, and the name leaves keys only if it was recorded, so an
        // unknown tag changes nothing there.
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
