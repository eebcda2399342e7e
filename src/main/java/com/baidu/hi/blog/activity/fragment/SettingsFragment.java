/*
 * Builds the settings screen and keeps its rows in step with the app's stored settings.
 * setMainView inflates the layout into settingsView, and loadContent then sets the title and calls
 * init. init reads each saved value into its row and attaches the handlers that write changes back
 * through app.getAppSettings(). Picture quality and view mode share one list dialog, whose chosen
 * index is both stored and used to pick the label. The version-check row starts the message
 * service and shows a progress indicator, which handleMessageIntent closes when the service's
 * reply intent arrives.
 */
package com.baidu.hi.blog.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.config.Constant;

public class SettingsFragment extends BaseFragment {

    /**
     * Root view of the inflated layout. It is set in setMainView, and init and both label setters
     * look up their views through it, so it must be filled before loadContent runs.
     */
    private View settingsView;
    /**
     * Type codes passed through createOptionDialog so the shared click handler knows which setting
     * the chosen index belongs to.
     */
    private static final int PIC_UPLOAD_QUALITY = 1;
    private static final int PIC_VIEW_MODE = 2;
    /**
     * Labels indexed directly by the stored upload-quality value, so that value must stay within 0
     * to 2.
     */
    private static final String[] PIC_QUALITY_TEXT = new String[] {"高", "中", "自动"};
    /**
     * Labels indexed directly by the stored view-mode value, so that value must stay within 0 to
     * 2.
     */
    private static final String[] PIC_MODE_TEXT = new String[] {"大图", "小图", "文本"};

    @Override
    protected View setMainView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        settingsView = inflater.inflate(R.layout.fragment_settings, null);
        return settingsView;
    }

    @Override
    public void handleMainMessage(Message msg) {

    }

    @Override
    public void handleSubMessage(Message msg) {

    }

    @Override
    public void handleMessageIntent(Intent intent) {
        // Both checks read the "what" extra, defaulting to 0. A new-version reply only closes the
        // progress indicator opened by the check button, while a check-version reply also shows
        // the no-new-version toast.
        if (intent.getIntExtra("what", 0) == Constant.SERVICE_NEW_VERSION_CODE) {
            activityHelper.stopProgress();
        }
        if (intent.getIntExtra("what", 0) == Constant.SERVICE_CHECK_VERSION_CODE) {
            activityHelper.stopProgress();
            Toast.makeText(activity, R.string.no_new_version, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void handleImgMessage(Message msg) {

    }

    @Override
    public void loadContent() {
        setAppTitleCenter("设置");
        hideLoading();
        // Each call re-reads the saved settings into the rows and attaches fresh listeners.
        init();
    }

    private void init() {
        View about = settingsView.findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Constant.ABOUT_INTENT);
                startActivity(intent);
            }
        });

        CheckBox pushMessage = (CheckBox) settingsView.findViewById(R.id.pushMessage);
        // The box is checked before its listener is attached, so loading the saved value does not
        // write it back to the settings.
        pushMessage.setChecked(app.getAppSettings().getPushMessage());
        pushMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.getAppSettings().setPushMessage(isChecked);
            }
        });

        View clearCache = settingsView.findViewById(R.id.clearCache);
        clearCache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the session data in the database and every cached image before confirming
                // with a toast.
                app.getDB().clearSession();
                app.getImageManager().clearAll();
                Toast.makeText(activity, R.string.clear_cache_success, Toast.LENGTH_SHORT).show();
            }
        });

        View picQuality = settingsView.findViewById(R.id.picQuality);
        picQuality.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createOptionDialog(PIC_QUALITY_TEXT, PIC_UPLOAD_QUALITY, "选择图片上传质量");
            }
        });
        // Shows the saved quality without storing it again, because the no-argument overload
        // passes isUpdate as false.
        setUploadQuality();

        View viewMode = settingsView.findViewById(R.id.viewMode);
        viewMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createOptionDialog(PIC_MODE_TEXT, PIC_VIEW_MODE, "选择浏览模式");
            }
        });
        setPicViewMode();

        View feedback = settingsView.findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Constant.FEEDBACK_INTENT);
                startActivity(intent);
            }
        });

        TextView version = (TextView) settingsView.findViewById(R.id.userVersion);
        // The positional %1$s takes the installed version name, or "1.0.0" when the lookup fails.
        version.setText(String.format("应用版本(%1$s)", getVersionName()));

        View checkVersion = settingsView.findViewById(R.id.checkVersion);
        checkVersion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "message_action" extra tells the message service which job to run. Its
                // answer comes back through handleMessageIntent.
                Intent intent = new Intent(Constant.MESSAGE_SERVICE_INTENT);
                intent.putExtra("message_action",
                        Constant.MESSAGE_RECEIVER_VERSION_ACTION);
                activity.startService(intent);
                activityHelper.startProgress("正在检测新版本");
            }
        });

        Button logout = (Button) settingsView.findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout closes the app through the helper, stops the background services, runs
                // the login check with true, and then finishes the host activity.
                activityHelper.quitApp();
                stopService();
                app.checkLogin(true);
                activity.finish();
            }
        });
    }

    /**
     * 退出应用后, 停止所有服务
     */
    private void stopService() {
        // Stops the message service directly, then broadcasts the music stop action so the
        // receiver of that action can halt playback.
        Intent messageIntent = new Intent(Constant.MESSAGE_SERVICE_INTENT);
        activity.stopService(messageIntent);
        Intent intent = new Intent(Constant.MUSIC_RECEIVER_STOP_ACTION);
        activity.sendBroadcast(intent);
    }


    /**
     * Shows a list dialog for one option array. The tapped position is passed on as the 0-based
     * index into the same array the labels come from. For example, tapping "小图" in view mode gives
     * which = 1, so setPicViewMode(1) shows PIC_MODE_TEXT[1] and saves 1.
     */
    private void createOptionDialog(String[] options, final int type, String title) {
        Dialog optionsDialog = new AlertDialog.Builder(activity).setTitle(title)
                .setItems(options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (type) {
                        case PIC_UPLOAD_QUALITY:
                            setUploadQuality(which);
                            break;
                        case PIC_VIEW_MODE:
                            setPicViewMode(which);
                            break;
                        // Any other type code is ignored and changes nothing.
                        default:
                            break;
                        }
                    }
                }).create();
        optionsDialog.show();
    }

    private void setUploadQuality(int which) {
        setUploadQuality(which, true);
    }

    private void setUploadQuality() {
        setUploadQuality(app.getAppSettings().getUploadQuality(), false);
    }

    /**
     * Always updates the label. The value is stored only when isUpdate is true, which is the
     * dialog path; the initial load passes false.
     */
    private void setUploadQuality(int which, boolean isUpdate) {
        TextView textView = (TextView) settingsView.findViewById(R.id.textPicQuality);
        textView.setText(PIC_QUALITY_TEXT[which]);
        if (isUpdate) {
            app.getAppSettings().setUploadQuality(which);
        }
    }

    private void setPicViewMode(int which) {
        setPicViewMode(which, true);
    }

    private void setPicViewMode() {
        setPicViewMode(app.getAppSettings().getViewMode(), false);
    }

    /**
     * Same scheme as upload quality: the label always comes from PIC_MODE_TEXT, and the value is
     * saved only when isUpdate is true.
     */
    private void setPicViewMode(int which, boolean isUpdate) {
        TextView textView = (TextView) settingsView.findViewById(R.id.textViewMode);
        textView.setText(PIC_MODE_TEXT[which]);
        if (isUpdate) {
            app.getAppSettings().setViewMode(which);
        }
    }

    /**
     * 获取当前应用的版本号.
     */
    public String getVersionName() {
        // Fallback that is returned when the package lookup throws NameNotFoundException.
        String name = "1.0.0";
        try {
            name = activity.getPackageManager().getPackageInfo(
                    activity.getApplicationInfo().packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }
}
