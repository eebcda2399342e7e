/*
 * Binds Friend objects into list rows that show a display name and a network-loaded avatar, with
 * an optional "more" footer button for the caller to use. The keys list mirrors the adapter's
 * contents by user name, so add and insert drop a friend already present, while remove and clear
 * keep keys in step. iniImgLoad must be called before rows are drawn. setListView must come before
 * setFooterView, or no footer is created.
 */
package com.baidu.hi.blog.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.graphics.HandlerImgLoader;
import com.baidu.hi.blog.model.Friend;
import com.baidu.hi.blog.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends ArrayAdapter<Friend> {

    private View footerView;

    private LayoutInflater inflater;

    private ListView listView;

    private Button readMoreBtn;

    /**
     * User names of friends that went through add or insert, searched linearly before each
     * insertion.
     */
    private List<String> keys = new ArrayList<String>();

    private int layoutId = R.layout.friend_mime_item;

    private int readMoreLayoutId = R.layout.friend_item_read_more;

    private HandlerImgLoader imgLoader;

    private Handler imgHandler;

    public FriendAdapter(Context context, int textViewResourceId) {
        // The base adapter gets 0 as its resource because getView inflates layoutId itself and
        // never relies on the base class's default row.
        super(context, 0);
        layoutId = textViewResourceId;
        init(context);
    }

    public FriendAdapter(Context context, int textViewResourceId, List<Friend> objects) {
        super(context, 0, objects);
        layoutId = textViewResourceId;
        init(context);
    }

    private void init(Context context) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void iniImgLoad(HandlerImgLoader imgLoader, Handler imgHandler) {

        this.imgLoader = imgLoader;
        this.imgHandler = imgHandler;
    }

    public void setListView(ListView listView) {

        this.listView = listView;
    }

    public void setFooterView() {

        // Without a list view nothing is inflated, and getFooterView and getReadMoreBtn keep
        // returning null. Each successful call adds another footer and overwrites both fields.
        if (listView != null) {
            // 底部“更多”
            footerView = inflater.inflate(readMoreLayoutId, null);
            readMoreBtn = (Button) footerView.findViewById(R.id.readMoreBtn);
            listView.addFooterView(footerView);
        }
    }

    public void setFooterView(int readMoreLayoutId) {

        // The new layout is stored first so that the no-argument overload inflates it.
        this.readMoreLayoutId = readMoreLayoutId;
        setFooterView();
    }

    public View getFooterView() {

        return footerView;
    }

    public Button getReadMoreBtn() {

        return readMoreBtn;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Friend item = getItem(position);

        FriendViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(layoutId, null);

            holder = new FriendViewHolder(convertView);

        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        setFriendItemView(item, holder);

        return convertView;
    }

    /**
     * Both the name and the avatar request are redone on every bind, so a recycled row is
     * repointed at this friend; the avatar goes through the shared loader, with the row's
     * ImageView as its target.
     */
    private void setFriendItemView(Friend item, FriendViewHolder holder) {

        // 用户名
        holder.username.setText(Helper.getDisplayUname(item.user));

        // 头像
        if (item != null) {
            imgLoader.reqNetImage(item.user.avatar, 0, holder.portrait, imgHandler);
        }
    }

    static class FriendViewHolder {

        ImageView portrait;

        TextView username;

        public FriendViewHolder(View box) {

            username = (TextView) box.findViewById(R.id.username);
            portrait = (ImageView) box.findViewById(R.id.portrait);

            box.setTag(this);
        }
    }

    @Override
    public void add(Friend object) {

        // Friends are deduplicated by user name. A second object with the same name leaves the
        // adapter unchanged, and because super.add is skipped, the base class sends no change
        // notification.
        if (!keys.contains(object.user.name)) {
            super.add(object);

            keys.add(object.user.name);
        }
    }

    @Override
    public void insert(Friend object, int index) {

        if (!keys.contains(object.user.name)) {
            super.insert(object, index);

            keys.add(object.user.name);
        }
    }

    @Override
    public void remove(Friend object) {

        // The base list is updated first. The key is dropped only if present, so removing an
        // unknown friend leaves keys untouched.
        super.remove(object);

        if (keys.contains(object.user.name)) {
            keys.remove(object.user.name);
        }
    }

    @Override
    public void clear() {

        super.clear();

        // Clearing keys together with the items lets the same friends be added again after a
        // refresh.
        keys.clear();
    }
}
