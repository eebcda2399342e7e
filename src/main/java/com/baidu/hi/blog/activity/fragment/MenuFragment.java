package com.baidu.hi.blog.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.utils.Helper;

import java.util.ArrayList;
import java.util.List;

/***
 * 左边菜单fragment
 *
 */
public class MenuFragment extends BaseFragment {
    private View leftMenuView;
    private List<View> menus = new ArrayList<View>();
    protected TextView msgNumView;

    private int current;

    @Override
    protected View setMainView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        leftMenuView = inflater.inflate(R.layout.left_menu, null);
        profile = app.getHostProfile();
        return leftMenuView;
    }

    @Override
    public void loadContent() {
        initMenuContent(leftMenuView);
    }

    /**
     * 初始化菜单内容
     *
     * @param leftMenuView
     */
    private void initMenuContent(View leftMenuView) {
        // 设置菜单
        current = activity.getCurrent();
        // 初始化用户信息和头像
        if (profile != null) {
            ImageView portrait = (ImageView) leftMenuView.findViewById(R.id.portrait);
            TextView userText = (TextView) leftMenuView.findViewById(R.id.username);
            TextView spaceName = (TextView) leftMenuView.findViewById(R.id.spaceName);
            imgLoader.reqNetImage(profile.avatar110, 2, portrait, imgHandler);

            userText.setText(Helper.getDisplayUname(profile.user));
            if (profile.spaceName == null || profile.spaceName.equals("")) {
                spaceName.setVisibility(View.GONE);
            } else {
                spaceName.setText(profile.spaceName);
            }
        }
        // 初始化动态列表事件
        View friendTrend = leftMenuView.findViewById(R.id.friendTrend);
        // current holds the numbers passed to loadMainView: 0 feed, 1 homepage, 2 tags, 3
        // settings, 4 friends, 5 messages.
        if (this.current == 0) {
            friendTrend.setSelected(true);
        }
        menus.add(friendTrend);
        friendTrend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadMainView(0);
                selectedMenuItem(v);
            }
        });

        // 初始化个人主页事件
        View homepage = leftMenuView.findViewById(R.id.homepage);
        if (this.current == 1) {
            homepage.setSelected(true);
        }
        menus.add(homepage);
        homepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // profile.user is read without a null check, but profile may be null, since the
                // header block above guards against that case.
                bundle.putParcelable("user", profile.user);
                activity.loadMainView(1, bundle);
                selectedMenuItem(v);
            }
        });

        // 初始化我的好友事件
        View myfriends = leftMenuView.findViewById(R.id.myfriends);
        if (this.current == 4) {
            myfriends.setSelected(true);
        }
        menus.add(myfriends);
        myfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadMainView(4);
                selectedMenuItem(v);
            }
        });

        // 初始化系统消息事件
        View message = leftMenuView.findViewById(R.id.message);
        if (this.current == 5) {
            message.setSelected(true);
        }
        menus.add(message);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadMainView(5);
                selectedMenuItem(v);
            }
        });

        // 初始化标签事件
        View followTags = leftMenuView.findViewById(R.id.subTags);
        if (this.current == 2) {
            followTags.setSelected(true);
        }
        menus.add(followTags);
        followTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadMainView(2);
                selectedMenuItem(v);
            }
        });
        // Unread badge set by handleMessageIntent; it must be found here before any new-message
        // intent arrives.
        msgNumView = (TextView) leftMenuView.findViewById(R.id.msgNumView);

        // 初始化设置事件
        View settings = leftMenuView.findViewById(R.id.settings);
        if (this.current == 3) {
            settings.setSelected(true);
        }
        menus.add(settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadMainView(3);
                selectedMenuItem(v);
            }
        });
    }

    /**
     * Only one menu row is selected at a time, and rows are matched by identity.
     */
    private void selectedMenuItem(View selected) {
        for (View v : menus) {
            if (v == selected) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
    }

    @Override
    public void handleSubMessage(Message msg) {

    }

    @Override
    public void handleMessageIntent(Intent intent) {
        if (intent.getIntExtra("what", 0) == Constant.SERVICE_NEW_MESSAGE_CODE) {
            int unreadMsgNum = intent.getIntExtra("unread_msg_num", 0);
            if (unreadMsgNum > 0) {
                // Counts above 99 are shown as "99+" so the badge stays short; zero or a negative
                // count hides the badge but keeps its space (INVISIBLE).
                msgNumView.setText((unreadMsgNum > 99) ? "99+" : unreadMsgNum + "");
                msgNumView.setVisibility(View.VISIBLE);
            } else {
                msgNumView.setText("");
                msgNumView.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void handleMainMessage(Message msg) {
        // Image replies for the avatar requested with reqNetImage come back on the main handler
        // under 200/1003.
        if (msg.what == 200 && msg.arg1 == 1003) {
            imgLoader.setNetImage(msg);
        }
    }

    @Override
    public void handleImgMessage(Message msg) {
        activityHelper.doDownloadImg(msg);
    }

}
