/*
 * Renders notification messages as rows with the sender's name, a month-day time, an icon and a
 * text built from the message's type code. getView fills the row through setFriendItemView and
 * then colors it by status, while msgType supplies a format template indexed by the type code.
 * keys tracks message ids, so add and insert skip a message already shown. setListView must come
 * before setFooterView, or neither the footer, its button nor its wrapper is created.
 */
package com.baidu.hi.blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.listeners.IntentOnClickListener;
import com.baidu.hi.blog.model.Feed;
import com.baidu.hi.blog.model.Message;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.hi.blog.widget.text.LinkTextView;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<Message> {

    private View footerView;

    private LayoutInflater inflater;

    private ListView listView;

    private Button readMoreBtn;

    private RelativeLayout readMoreBtnWrapper;

    private List<String> keys = new ArrayList<String>();

    private int layoutId = R.layout.friend_mime_item;

    public MessageAdapter(Context context, int textViewResourceId) {
        super(context, 0);
        layoutId = textViewResourceId;
        init(context);
    }

    public MessageAdapter(Context context, int textViewResourceId, List<Message> objects) {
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

        if (listView != null) {
            // 底部“更多”
            footerView = inflater.inflate(R.layout.feed_item_read_more, null);
            readMoreBtn = (Button) footerView.findViewById(R.id.readMoreBtn);
            // The wrapper around the button is looked up from the same footer, so it is null until
            // setFooterView has run with a list view.
            readMoreBtnWrapper = (RelativeLayout) footerView.findViewById(R.id.readMoreBtnWrapper);
            listView.addFooterView(footerView);
        }
    }

    public RelativeLayout getReadMoreBtnWrapper() {

        return readMoreBtnWrapper;
    }

    public View getFooterView() {

        return footerView;
    }

    public Button getReadMoreBtn() {

        return readMoreBtn;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Message item = getItem(position);

        MessageViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(layoutId, null);

            holder = new MessageViewHolder(convertView);

        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        setFriendItemView(item, holder);
        // The background is set on every bind, one color for status 1 and another for any other
        // status, so a recycled row never keeps the previous message's color.
        if (item.status == 1) {
            convertView.setBackgroundColor(0xFFFEFCED);
        } else {
            convertView.setBackgroundColor(0xFFFAFAFA);
        }

        return convertView;
    }

    private void setFriendItemView(Message item, MessageViewHolder holder) {

         if (item != null) {
            holder.username.setText(Helper.getDisplayUname(item.user));
            holder.postTime.setText(Helper.dateFormat(item.time, "MM-dd"));

            // link用户名，跳转
            holder.username.setOnClickListener(new IntentOnClickListener(item.user));

            // The type code indexes msgType directly, so it must be between 0 and 6.
            String msg = msgType[item.type];
            String type = null;
            // A target name is built only when targetType is non-null, non-empty and not the
            // literal text null in any letter case. A non-empty title wins over the feed type's
            // Chinese name, and the result is padded with a space on each side, so the title
            // "Trip" becomes " Trip ". Otherwise type stays null, which String.format prints as
            // the word null.
            if (item.targetType != null && !item.targetType.equals("") && !item.targetType.equalsIgnoreCase("null")) {
                String chineseType = Feed.getType(item.targetType).getChinese();
                if (item.title != null && !item.title.equals("")) {
                    type = item.title;
                } else {
                    type = chineseType;
                }
                type = " " + type + " ";
            }

            // Type 1 uses its template as is. Types 2 to 4 insert the padded target name at %1$s,
            // type 5 inserts the raw title without padding, and type 6 shows the title alone.
            // Types 3 to 6 share one icon. Any other code sets neither text nor icon, so the row
            // keeps what it showed before.
            if (item.type == 1) {
                holder.content.setText(msg);
                holder.icon.setImageResource(R.drawable.beauty_ic_msg_add_friend);
            }
            if (item.type == 2) {
                String content = String.format(msg, type);
                holder.content.setText(content);
                holder.icon.setImageResource(R.drawable.beauty_ic_msg_repost);
            }
            if (item.type == 3) {
                String content = String.format(msg, type);
                holder.content.setText(content);
                holder.icon.setImageResource(R.drawable.beauty_ic_msg_reply);
            }

            if (item.type == 4) {
                String content = String.format(msg, type);
                holder.content.setText(content);
                holder.icon.setImageResource(R.drawable.beauty_ic_msg_reply);
            }
            if (item.type == 5) {
                String content = String.format(msg, (item.title));
                holder.content.setText(content);
                holder.icon.setImageResource(R.drawable.beauty_ic_msg_reply);
            }
            if (item.type == 6) {
                String content = item.title;
                holder.content.setText(content);
                holder.icon.setImageResource(R.drawable.beauty_ic_msg_reply);
            }
        }

    }

    static class MessageViewHolder {

        TextView username;

        ImageView icon;

        LinkTextView content;

        TextView postTime;

        public MessageViewHolder(View box) {

            username = (TextView) box.findViewById(R.id.username);
            icon = (ImageView) box.findViewById(R.id.icon);
            content = (LinkTextView) box.findViewById(R.id.content);
            postTime = (TextView) box.findViewById(R.id.postTime);

            box.setTag(this);
        }
    }

    @Override
    public void add(Message object) {

        // Messages are keyed by id, so the same message arriving twice, for instance across page
        // loads, is shown once.
        if (!keys.contains(object.id)) {
            super.add(object);

            keys.add(object.id);
        }
    }

    @Override
    public void insert(Message object, int index) {

        if (!keys.contains(object.id)) {
            super.insert(object, index);

            keys.add(object.id);
        }
    }

    @Override
    public void remove(Message object) {

        // The base list changes first, and the id is dropped from keys only if it was recorded.
        super.remove(object);

        if (keys.contains(object.id)) {
            keys.remove(object.id);
        }
    }

    @Override
    public void clear() {

        super.clear();

        keys.clear();
    }

    /**
     * Templates indexed by Message.type. Index 1 has no placeholder, and indices 2 to 5 each take
     * one argument at %1$s.
     */
    public static String[] msgType = { "", "关注了你", "转载了你的%1$s", "回应了你的%1$s", "在%1$s下回应了你 ",
            "您发布的内容“%1$s”可能含有不合适内容，已经被管理员删除（锁定）",""};
}
