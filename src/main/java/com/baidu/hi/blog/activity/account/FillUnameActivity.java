/*
 * A screen that asks a signed-in account that has no username yet to choose one, and returns new
 * login tokens to the caller. onStart reads the account tokens and an email or phone number from
 * the intent extras. Typing strips spaces, toggles the clear button and enables Done only for a
 * name accepted by Utils.isValidUsername. Done sends the name through SapiHelper.fillUname with a
 * fresh callback, which posts the result to mHandler. handleFillUnameCallBack then either finishes
 * with RESULT_OK and the tokens or shows an error tip. mIsFilling marks a request in flight; while
 * it is set, input is locked and the back key cancels the request.
 */
package com.baidu.hi.blog.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.blog.R;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.model.FillUnameResponse;

/**
 * 类FillUnameActivity.java的实现描述：补全用户名接口
 */
public class FillUnameActivity extends TitleActivity
        implements TextWatcher, View.OnFocusChangeListener {
    /**
     * These keys serve both the incoming extras and the result bundle; KEY_STOKEN and KEY_USERNAME
     * are only written into the result.
     */
    public static final String KEY_BDUSS = "bduss";
    public static final String KEY_PTOKEN = "ptoken";
    public static final String KEY_STOKEN = "stoken";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PHONE_NUM = "phone_num";
    public static final String KEY_USERNAME = "username";
    /**
     * The message what code that marks a fill-username result posted by FillUnameCallBack.
     */
    private static final int MSG_FILL_UNAME_CALL_BACK = 1;
    private String mBduss = null;
    private String mPtoken = null;
    private String mEmail = null;
    private String mPhoneNum = null;

    private TextView mAccountTipText = null;
    private TextView mAccountText = null;
    private EditText mUsernameTxt = null;
    private Button mClearBtn = null;
    private RelativeLayout mDoneBtn = null;
    private TextView mDoneText = null;

    private ImageView mLoading = null;
    private AnimationDrawable mLoadingDrawable = null;

    private LinearLayout mErrorTipLayout = null;
    private LinearLayout mWorkLayout = null;
    private TextView mErrorText = null;

    private LinearLayout mNormalTipLayout = null;

    /**
     * Holds the callback of the latest request; onEvent compares against it by identity, so
     * creating a new one makes any earlier request's result be dropped.
     */
    private FillUnameCallBack mFillUnameCallBack = null;
    /**
     * Set only through setupFilling: true after fillUname is accepted, false again as soon as a
     * result is handled.
     */
    private boolean mIsFilling = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filluname);
        setupViews();
    }

    /**
     * The result code travels in arg2 and the response object in obj; arg1 is always 0.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_FILL_UNAME_CALL_BACK:
                handleFillUnameCallBack(msg.arg2, msg.obj);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void setupViews() {
        super.setupViews();

        setBtnText(R.string.back, R.string.back);
        setBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.filluname);

        mAccountTipText = (TextView) findViewById(R.id.login_account_tip);
        mAccountText = (TextView) findViewById(R.id.login_account);

        mErrorTipLayout = (LinearLayout) findViewById(R.id.error_tip);
        mNormalTipLayout = (LinearLayout) findViewById(R.id.normal_tip);

        mUsernameTxt = (EditText) findViewById(R.id.username);
        mUsernameTxt.addTextChangedListener(this);
        mUsernameTxt.setOnFocusChangeListener(this);
        mClearBtn = (Button) findViewById(R.id.clear_username);
        mClearBtn.setOnClickListener(this);
        mDoneBtn = (RelativeLayout) findViewById(R.id.done);
        mDoneText = (TextView) findViewById(R.id.done_text);
        mDoneBtn.setOnClickListener(this);

        mLoading = (ImageView) findViewById(R.id.loading);
        mLoadingDrawable = (AnimationDrawable) mLoading.getBackground();

        mErrorText = (TextView) findViewById(R.id.error_text);
        mWorkLayout = (LinearLayout) findViewById(R.id.worklayout);

        // Starts idle with the normal tip shown, then derives Done's enabled state from the
        // still-empty name field.
        setupFilling(false);
        setupErrorText(false, 0);
        checkBtnEnable();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mBduss = bundle.getString(KEY_BDUSS);
            mEmail = bundle.getString(KEY_EMAIL);
            mPtoken = bundle.getString(KEY_PTOKEN);
            mPhoneNum = bundle.getString(KEY_PHONE_NUM);
            // Email wins when both contact values are valid; for example with bduss, ptoken, email
            // and phone all set, the email is shown. With no extras at all, the fields stay null
            // and the screen stays open.
            if (Utils.isValid(mBduss) && Utils.isValid(mPtoken) && Utils.isValid(mEmail)) {
                mAccountTipText.setText(R.string.login_account_tip);
                mAccountText.setText(mEmail);
            } else if (Utils.isValid(mBduss) && Utils.isValid(mPtoken)
                    && Utils.isValid(mPhoneNum)) {
                mAccountTipText.setText(R.string.login_account_tip);
                mAccountText.setText(mPhoneNum);
            } else {
                // Neither email nor phone came with valid tokens, so the screen closes without
                // setting a result.
                this.finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // Back during a request cancels it and consumes the key, so the screen stays open;
        // otherwise normal back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsFilling) {
            Log.d("sapi", "mIsFilling = " + mIsFilling);

            SapiHelper.getInstance().cancelRequest();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.clear_username:
            mUsernameTxt.setText("");
            break;
        case R.id.done:
            fillUname();
            break;
        default:
            break;
        }
    }

    private void setupLoading(boolean isShow) {
        if (isShow) {
            mLoading.setVisibility(View.VISIBLE);
            mLoadingDrawable.start();
        } else {
            mLoading.setVisibility(View.INVISIBLE);
            mLoadingDrawable.stop();
        }
    }

    /**
     * sid is read only when isShow is true; hiding swaps the normal tip back in and clears the
     * error text.
     */
    private void setupErrorText(boolean isShow, int sid) {
        if (isShow) {
            mErrorTipLayout.setVisibility(View.VISIBLE);
            mNormalTipLayout.setVisibility(View.GONE);
            mErrorText.setText(sid);
        } else {
            mErrorTipLayout.setVisibility(View.GONE);
            mNormalTipLayout.setVisibility(View.VISIBLE);
            mErrorText.setText(null);
        }
        mErrorTipLayout.invalidate();
        mNormalTipLayout.invalidate();
        mWorkLayout.invalidate();
    }

    /**
     * Locks the name field and Done while filling and swaps the Done label; unlocking enables Done
     * regardless of the current name.
     */
    private void setupFilling(boolean isFilling) {
        mIsFilling = isFilling;
        if (mIsFilling) {
            mUsernameTxt.setEnabled(false);
            setupLoading(true);
            mDoneBtn.setEnabled(false);
            mDoneText.setText(R.string.filling);
        } else {
            mUsernameTxt.setEnabled(true);
            setupLoading(false);
            mDoneBtn.setEnabled(true);
            mDoneText.setText(R.string.done);
        }
    }

    /**
     * Runs through mHandler for each result of the current request. Filling state is reset first,
     * so every outcome leaves the field editable again.
     */
    private void handleFillUnameCallBack(int resultCode, Object results) {
        Log.d("sapi", "code = " + resultCode);
        setupFilling(false);

        switch (resultCode) {
            case 0:
                // A success with a null response does nothing further, so the screen stays open
                // and idle.
                FillUnameResponse response = (FillUnameResponse) results;
                if (response != null) {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_BDUSS, response.mBduss);
                    bundle.putString(KEY_PTOKEN, response.mPtoken);
                    bundle.putString(KEY_STOKEN, response.mStoken);
                    // The name is read from the field at this point; the field was disabled during
                    // the request, so it still holds the submitted value.
                    bundle.putString(KEY_USERNAME, mUsernameTxt.getEditableText().toString());
                    data.putExtras(bundle);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            // -200 is reported as a network failure; other codes not listed below fall to the
            // unknown-error text.
            case -200:
                setupErrorText(true, R.string.network_fail);
                break;
            case 160106:
                setupErrorText(true, R.string.force_offline_failed);
                break;
            case 160107:
                setupErrorText(true, R.string.relogin_failed);
                break;
            // Both codes show the same "already exists" text; name-related errors return focus to
            // the field so the user can edit it.
            case 160105:
            case 160111:
                setupErrorText(true, R.string.username_exist);
                mUsernameTxt.requestFocus();
                break;
            case 160104:
                setupErrorText(true, R.string.user_has_username);
                mUsernameTxt.requestFocus();
                break;
            case 160110:
                setupErrorText(true, R.string.username_limit);
                mUsernameTxt.requestFocus();
                break;
            default:
                setupErrorText(true, R.string.unknown_error);
                break;
        }
    }

    private void fillUname() {

        String bduss = mBduss;
        String ptoken = mPtoken;

        Editable username = mUsernameTxt.getEditableText();
        String un = username.toString();
        Log.d("sapi", "username = " + un);

        // Replacing mFillUnameCallBack below already makes an earlier request's result be ignored;
        // cancelling also stops that request.
        if (mIsFilling) {
            SapiHelper.getInstance().cancelRequest();
        }

        mFillUnameCallBack = new FillUnameCallBack();
        boolean isSuccess = SapiHelper.getInstance().fillUname(mFillUnameCallBack, bduss, ptoken,
                un);
        Log.d("sapi", "phone reg success = " + isSuccess);

        // When fillUname returns false, the UI stays idle and shows no error.
        if (isSuccess) {
            setupFilling(true);
            // Dropping focus hides the clear button through onFocusChange.
            mUsernameTxt.clearFocus();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
        case R.id.username:
            if (hasFocus) {
                Editable e = mUsernameTxt.getEditableText();
                String v1 = "";
                if (e != null) {
                    v1 = e.toString();
                }
                // On gaining focus, the clear button appears only when the field holds text;
                // losing focus always hides it.
                mClearBtn.setVisibility(v1.length() > 0 ? View.VISIBLE : View.GONE);
            } else {
                mClearBtn.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence source, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence source, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable source) {
        // Only edits of the name field's current Editable are handled here.
        if (source == mUsernameTxt.getEditableText()) {
            // When spaces are removed, setText fires this watcher again for the stripped text, so
            // the nested call sees the final value.
            kickWhiteSpace(mUsernameTxt, source);
            String v = "";
            if (source != null) {
                v = source.toString();
            }
            // Here the text is trimmed before the length test, so a name of only spaces keeps the
            // button hidden.
            mClearBtn
                    .setVisibility(mUsernameTxt.isFocused() && v.trim().length() > 0 ? View.VISIBLE
                            : View.GONE);
            checkBtnEnable();
        }
    }

    private void kickWhiteSpace(EditText edit, Editable editable) {
        String input = "";
        if (editable != null) {
            input = editable.toString();
        }
        // Every space is removed, not only leading or trailing ones; for example "a b " becomes
        // "ab".
        if (input.contains(" ")) {
            input = input.replace(" ", "");
            edit.setText(input);
        }
    }

    /**
     * Done is enabled only when Utils.isValidUsername accepts the current text.
     */
    private void checkBtnEnable() {
        Editable username = mUsernameTxt.getEditableText();
        String name = username.toString();

        if (Utils.isValidUsername(name)) {
            mDoneBtn.setEnabled(true);
        } else {
            mDoneBtn.setEnabled(false);
        }
    }

    /**
     * Forwards each SDK result to mHandler so the UI changes run on the handler's thread.
     */
    private class FillUnameCallBack implements SapiCallBack {
        @Override
        public void onEvent(int resultCode, Object results) {
            // results of a superseded request are ignored
            if (this == mFillUnameCallBack) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_FILL_UNAME_CALL_BACK, 0,
                        resultCode, results));
            }
        }
    }

    /**
     * The TitleActivity message hooks are unused; this screen routes its own messages through
     * mHandler.
     */
    @Override
    public void handleMainMessage(Message msg) {
    }

    @Override
    public void handleMessageIntent(Intent intent) {
    }

    @Override
    public void handleSubMessage(Message msg) {
    }

}
