/*
 * Drives the SMS-code step of phone registration: onStart reads the phone number, username and
 * password from the launching intent once, shows the number as a tip and starts a 60-second
 * countdown on the resend button. Requests go through SapiHelper with a fresh callback object each
 * time. Each callback posts its result to mHandler, and only the callback held in the matching
 * field forwards anything, so results of superseded requests are dropped. The handle methods then
 * update tips, buttons and the loading animation on the handler's thread. The done button depends
 * on checkBtnEnable, which needs a valid code and hasGetSmsCode.
 */
package com.baidu.hi.blog.activity.account;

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
import android.widget.Toast;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.app.ActivateActivity;
import com.baidu.hi.blog.config.AppSettings;
import com.baidu.hi.blog.db.BlogDB;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.model.PhoneRegResponse;

public class SmsCodeActivity extends TitleActivity implements
        TextWatcher, View.OnFocusChangeListener {
    
    /**
     * Modes for setupTipText; any value other than NONE or ERROR is treated as TIP.
     */
    private static final int NONE = 1;
    private static final int ERROR = 2;
    private static final int TIP = 3;
    
    /**
     * Message what values dispatched by mHandler; the numeric result or remaining seconds always
     * travel in arg2.
     */
    private static final int MSG_PHONE_REG_CALL_BACK = 1; 
    private static final int MSG_SMSCODE_CALL_BACK = 2; 
    private static final int MSG_CALCULATE_RESENT_TIME = 3;
    /**
     * Seconds counted down before resending is allowed.
     */
    private static final int CYCLE_TIME = 60;
    /**
     * Result code set for the caller when an SMS request returns 257 or 110031; the data carries a
     * "vcodestr" extra, the same text as KEY_VCODESTR.
     */
    public static final int RESULT_NEED_VERIFYCODE = 2;
    // keys
    public static final String KEY_BDUSS = "bduss";
    public static final String KEY_PTOKEN = "ptoken";
    public static final String KEY_STOKEN = "stoken";
    public static final String KEY_VCODESTR = "vcodestr";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PHONE_NUM = "phone_num";
    
    private AppSettings appSettings;
    private BlogDB db;
    
    // datas
    private String mPhoneNum = null;
    private String mUsername = null;
    private String mPassword = null;
    
    // ui
    private TextView mSmsTipText = null;
    private EditText mSmsCodeText = null;
    private Button mClearBtn = null;
    private RelativeLayout mDoneBtn = null;
    private TextView mDoneText = null;
    private Button mResentBtn = null;
    private ImageView mLoading = null;
    private AnimationDrawable mLoadingDrawable = null;
    private LinearLayout mNormalTipLayout = null;
    private LinearLayout mErrorTipLayout = null;
    private LinearLayout mWorkLayout = null;
    private TextView mErrorText = null;
    
    // others
    private SmsCodeCallBack mSmsCodeCallBack = null;
    private PhoneRegCallBack mPhoneRegCallBack = null;
    /**
     * Busy flags set only by setupPhoneReg and setupSmsCodeGetting; onKeyDown reads them to decide
     * whether Back cancels a request.
     */
    private boolean mIsPhoneReging = false;
    private boolean mIsGettingSmsCode = false;
    /**
     * Set once the extras are read in onStart or after a successful SMS request. It stops later
     * onStart calls from resetting the screen and is required before done can be enabled.
     */
    private boolean hasGetSmsCode = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smscode);
        
        setupViews();
        
        app = (BlogApplication)BlogApplication.getInstance();
        db = app.getDB();
        appSettings = app.getAppSettings();
    }
    
    /**
     * 设置view
     */
    protected void setupViews()
    {
        // Binds the title views first; the title setters below null-check and would do nothing if
        // this were skipped.
        super.setupViews();
        setBtnText(R.string.back, R.string.back);
        setBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.regist_baidu_account); 
        
        mSmsTipText = (TextView)findViewById(R.id.smscode_tip);
        mErrorTipLayout = (LinearLayout)findViewById(R.id.error_tip);
        mNormalTipLayout = (LinearLayout)findViewById(R.id.normal_tip);
        mSmsCodeText = (EditText)findViewById(R.id.smscode);
        mSmsCodeText.addTextChangedListener(this);
        mSmsCodeText.setOnFocusChangeListener(this);
        mClearBtn = (Button)findViewById(R.id.clear_smscode);
        mClearBtn.setOnClickListener(this);
        mDoneBtn = (RelativeLayout)findViewById(R.id.done);
        mDoneText = (TextView)findViewById(R.id.done_text);
        mDoneBtn.setOnClickListener(this);
        mResentBtn = (Button)findViewById(R.id.resent);
        mResentBtn.setOnClickListener(this);
        
        mLoading = (ImageView)findViewById(R.id.loading);
        mLoadingDrawable = (AnimationDrawable)mLoading.getBackground();
        
        mErrorText = (TextView)findViewById(R.id.error_text);
        mWorkLayout = (LinearLayout)findViewById(R.id.worklayout);
        
        // Start with no tip, no spinner and both buttons disabled, until onStart starts the
        // countdown and a valid code is typed.
        setupTipText(NONE, null);
        setupLoading(false);
        mDoneBtn.setEnabled(false);
        mResentBtn.setEnabled(false);
    }
    
    /**
     * 更新提示消息
     * @param type NONE/ERROR/TIP
     * @param tip
     */
    private void setupTipText(int type, String tip)
    {
        // NONE hides both tip rows and restores the margin_top dimension on the work layout; ERROR
        // and TIP show one row and set that margin to 0.
        if(type == NONE)
        {
            mNormalTipLayout.setVisibility(View.GONE);
            mErrorTipLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mWorkLayout.getLayoutParams();
            llp.topMargin = (int)getResources().getDimension(R.dimen.margin_top);
            mWorkLayout.setLayoutParams(llp);
        }
        else if(type == ERROR)
        {
            mErrorTipLayout.setVisibility(View.VISIBLE);
            mNormalTipLayout.setVisibility(View.GONE);
            mErrorText.setText(tip);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mWorkLayout.getLayoutParams();
            llp.topMargin = 0;
            mWorkLayout.setLayoutParams(llp);
        }
        else
        {
            mNormalTipLayout.setVisibility(View.VISIBLE);
            mErrorTipLayout.setVisibility(View.GONE);
            mSmsTipText.setText(tip);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mWorkLayout.getLayoutParams();
            llp.topMargin = 0;
            mWorkLayout.setLayoutParams(llp);
        }
        
        mErrorTipLayout.invalidate();
        mNormalTipLayout.invalidate();
        mWorkLayout.invalidate();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // onStart runs again each time the screen returns to the foreground; the flag keeps the
        // countdown and extras from being reset.
        if(null != bundle && !hasGetSmsCode)
        {
            mPhoneNum = bundle.getString(KEY_PHONE_NUM);
            mUsername = bundle.getString(KEY_USERNAME);
            mPassword = bundle.getString(KEY_PASSWORD);
            
            // The tip text is the phone number itself, passed to mSmsTipText.
            setupTipText(TIP, mPhoneNum);
            handleCalculateResent(CYCLE_TIME);
            
            hasGetSmsCode = true;
        }
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void onLeftBtnClick()
    {
        super.onLeftBtnClick();
        finish();
    }
    
    @Override
    public void onClick(View view)
    {
        // The base class routes the title buttons to onLeftBtnClick; the ids below cover this
        // screen's own views.
        super.onClick(view);
        
        switch(view.getId())
        {
        case R.id.clear_smscode:
            mSmsCodeText.setText("");
            break;
        case R.id.resent:
            getSmsCode();
            break;
        case R.id.done:
            phoneReg();
            break;
        }
    }
    
    private void setupLoading(boolean show)
    {
        if(show)
        {
            mLoading.setVisibility(View.VISIBLE);
            mLoadingDrawable.start();
        }
        else
        {
            mLoading.setVisibility(View.INVISIBLE);
            mLoadingDrawable.stop();
        }
    }
    
    /**
     * Turning busy off re-enables input but leaves the done button as it is; handleSmsCodeCallBack
     * calls checkBtnEnable afterwards to decide it.
     */
    private void setupSmsCodeGetting(boolean getting)
    {
        mIsGettingSmsCode = getting;
        if(mIsGettingSmsCode)
        {
            mSmsCodeText.setEnabled(false);
            setupLoading(true);
            mDoneBtn.setEnabled(false);
            mDoneText.setText(R.string.getting_smscode);
        }
        else
        {
            mSmsCodeText.setEnabled(true);
            setupLoading(false);
            mDoneText.setText(R.string.done);
        }
    }
    
    /**
     * Unlike setupSmsCodeGetting, ending this state always re-enables done, whatever the current
     * code text.
     */
    private void setupPhoneReg(boolean reging)
    {
        mIsPhoneReging = reging;
        if(mIsPhoneReging)
        {
            mSmsCodeText.setEnabled(false);
            setupLoading(true);
            mDoneBtn.setEnabled(false);
            mDoneText.setText(R.string.registing);
        }
        else
        {
            mSmsCodeText.setEnabled(true);
            setupLoading(false);
            mDoneBtn.setEnabled(true);
            mDoneText.setText(R.string.done);
        }
    }
    
    /**
     * Runs on mHandler's thread. Clearing the busy state first leaves the form usable in every
     * branch. Code 0 with a response returns the three tokens as RESULT_OK, saves BDUSS and the
     * bdstoken derived from it, clears the DB session and opens ActivateActivity without finishing
     * this screen. Code 130022 starts a new SMS request. -200 and -105 show network_fail, and any
     * unlisted code shows cannot_regist.
     */
    private void handlePhoneRegCallBack(int code, Object result)
    {
        Log.d(TAG, "code = " + code);
        setupPhoneReg(false);
        
        switch(code)
        {
        case 0:
            PhoneRegResponse response = (PhoneRegResponse)result;
            if(null != response)
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(KEY_BDUSS, response.mBduss);
                bundle.putString(KEY_PTOKEN, response.mPtoken);
                bundle.putString(KEY_STOKEN, response.mStoken);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                Toast.makeText(this, R.string.regist_success, Toast.LENGTH_SHORT).show();
                //login to blog
                appSettings.setBDUSS(response.mBduss);
                appSettings.setBdstoken(Helper.getBdstoken(response.mBduss));
                app.getDB().clearSession();
                Intent activateIntent = new Intent(this, ActivateActivity.class);
                startActivity(activateIntent);
            }
            break;
        case 1:
            setupTipText(ERROR, getString(R.string.username_format_error));
            break;
        case 110003:
            setupTipText(ERROR, getString(R.string.username_exist));
            break;
        case 130003:
            setupTipText(ERROR, getString(R.string.smscode_error));
            // Puts the cursor back in the code field after an smscode_error response.
            mSmsCodeText.requestFocus();
            break;
        case 130004:
            setupTipText(ERROR, getString(R.string.smscode_expired));
            break;
        case 130022:
            getSmsCode();
            break;
        case -200:
        case -105:
            setupTipText(ERROR, getString(R.string.network_fail));
            break;
        default:
            setupTipText(ERROR, getString(R.string.cannot_regist));
            break;
        }
    }
    
    /**
     * Code 0 restarts the 60-second countdown. 257 and 110031 only set RESULT_NEED_VERIFYCODE,
     * with result.toString() or null as vcodestr. 130017 and unlisted codes disable both buttons.
     */
    private void handleSmsCodeCallBack(int code, Object result)
    {
        String vcodestr = null;
        setupSmsCodeGetting(false);
        
        switch (code) {
        case 0:
            setupTipText(TIP, mPhoneNum);
            handleCalculateResent(CYCLE_TIME);
            hasGetSmsCode = true;
            break;
        case 257:
        case 110031:
            vcodestr = null != result ? result.toString() : vcodestr;
            gotoRegistActivity(vcodestr);
            break;
        case 130017:
            setupTipText(ERROR, getString(R.string.smscode_too_much));
            mDoneBtn.setEnabled(false);
            mResentBtn.setEnabled(false);
            break;
        case -200:
        case -105:
            setupTipText(ERROR, getString(R.string.network_fail));
            break;
        default:
            setupTipText(ERROR, getString(R.string.cannot_regist));
            mDoneBtn.setEnabled(false);
            mResentBtn.setEnabled(false);
            break;
        }
        
        // Runs after every branch and can re-enable done: with a valid code typed and
        // hasGetSmsCode true, an unlisted error still leaves done enabled while resend stays off.
        checkBtnEnable();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // Back during a request cancels it, restores the form and consumes the key, so the screen
        // stays open; a later Back with nothing in flight goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK && (mIsGettingSmsCode || mIsPhoneReging))
        {
            Log.d(TAG, "mIsGettingSmsCode = " + mIsGettingSmsCode);
            Log.d(TAG, "mIsPhoneReging = " + mIsPhoneReging);
            SapiHelper.getInstance().cancelRequest();
            if(mIsGettingSmsCode)
            {
                setupSmsCodeGetting(false);
            }
            else
            {
                setupPhoneReg(false);
            }
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
    
    /**
     * Sets the result only; the activity is not finished here.
     */
    private void gotoRegistActivity(String vcodeStr)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("vcodestr", vcodeStr);
        intent.putExtras(bundle);
        setResult(RESULT_NEED_VERIFYCODE, intent);
    }
    
    /**
     * Each call shows remain and posts remain-1 one second later. From 60 the button shows 60, 59
     * … 1, then the 0 message enables it about 60 seconds after the first call. Any value of 0 or
     * below enables it at once.
     */
    private void handleCalculateResent(int remain)
    {
        if(remain > 0)
        {
            mResentBtn.setEnabled(false);
            mResentBtn.setText(getString(R.string.smscode_resent_after_60s, remain+""));
            // The pre-decrement happens after the text is built, so the label shows the current
            // value and the message carries the next one.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CALCULATE_RESENT_TIME, 0, --remain), 1000);
        }
        else
        {
            mResentBtn.setEnabled(true);
            mResentBtn.setText(R.string.smscode_resent);
        }
    }
    
    /**
     * Cancels an in-flight SMS request first. Replacing mSmsCodeCallBack means only the new
     * request's result passes the identity check in SmsCodeCallBack. The busy state is entered
     * only if SapiHelper reports the request started; otherwise the screen is unchanged.
     */
    private void getSmsCode()
    {
        String phone = mPhoneNum;
        
        if(mIsGettingSmsCode)
        {
            SapiHelper.getInstance().cancelRequest();
        }
        
        mSmsCodeCallBack = new SmsCodeCallBack();
        boolean start = SapiHelper.getInstance().getSmsCode(mSmsCodeCallBack, phone);
        if(start)
        {
            setupSmsCodeGetting(true);
        }
    }
    
    /**
     * Cancels any pending registration and replaces mPhoneRegCallBack, so only the newest request
     * reports back. Clearing focus also hides the clear button through onFocusChange.
     */
    private void phoneReg()
    {
        String username = mUsername;
        String password = mPassword;
        String phone = mPhoneNum;
        String smsCode = mSmsCodeText.getEditableText().toString();
        
        Log.d(TAG, "username = " + username);
        Log.d(TAG, "phone = " + phone);
        Log.d(TAG, "smsCode = " + smsCode);
        
        if(mIsPhoneReging)
        {
            SapiHelper.getInstance().cancelRequest();
        }
        
        mPhoneRegCallBack = new PhoneRegCallBack();
        boolean start = SapiHelper.getInstance().phoneReg(mPhoneRegCallBack, phone, smsCode, "", password);
        Log.d(TAG, "phone reg success = " + start);
        if(start)
        {
            setupPhoneReg(true);
            mSmsCodeText.clearFocus();
        }
    }
    
    /**
     * The clear button shows only while the code field has focus and is non-empty.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        int id = view.getId();
        switch (id) {
        case R.id.smscode:
            if(hasFocus)
            {
                Editable editable = mSmsCodeText.getEditableText();
                String smscode = null != editable ? editable.toString() : "";
                mClearBtn.setVisibility(smscode.length() > 0 ? View.VISIBLE : View.GONE);
            }
            else
            {
                mClearBtn.setVisibility(View.GONE);
            }
            break;
        }
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // kickWhiteSpace's setText fires this listener again with the cleaned text, e.g. "12 34"
        // becomes "1234". checkBtnEnable reads the field itself rather than s.
        if(s == mSmsCodeText.getEditableText())
        {
            kickWhiteSpace(mSmsCodeText, s);
            String smscode = null != s ? s.toString() : "";
            // The trim keeps a text of only spaces from showing the clear button.
            mClearBtn.setVisibility(mSmsCodeText.isFocused() && smscode.trim().length() > 0 ? View.VISIBLE : View.GONE);
            checkBtnEnable();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
            int before, int count) {
    }
    
    /**
     * Removes every space; calls setText only when a space is present, so the nested listener call
     * finds none and stops.
     */
    private void kickWhiteSpace(EditText editText, Editable s)
    {
        String text = null != s ? s.toString() : "";
        if(text.contains(" "))
        {
            String result = text.replace(" ", "");
            editText.setText(result);
        }
    }
    
    private void checkBtnEnable()
    {
        String smsCode = mSmsCodeText.getEditableText().toString();
        // Both the library's code check and a prior SMS are required; hasGetSmsCode alone never
        // enables done.
        if(Utils.isValidSmsCode(smsCode) && hasGetSmsCode)
        {
            mDoneBtn.setEnabled(true);
        }
        else
        {
            mDoneBtn.setEnabled(false);
        }
    }
    
    /**
     * Forwards results to mHandler, so handling runs on the thread that created the activity. A
     * callback whose request was superseded fails the identity check and is dropped.
     */
    private class PhoneRegCallBack implements SapiCallBack
    {
        @Override
        public void onEvent(int code, Object result)
        {
            if(this == mPhoneRegCallBack)
            {
                // arg1 is unused (0); the result code goes in arg2 and the result object in obj.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_PHONE_REG_CALL_BACK, 0, code, result));
            }
        }
    }
    
    /**
     * Same pattern as PhoneRegCallBack, keyed to mSmsCodeCallBack.
     */
    private class SmsCodeCallBack implements SapiCallBack
    {
        @Override
        public void onEvent(int code, Object result)
        {
            if(this == mSmsCodeCallBack)
            {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SMSCODE_CALL_BACK, 0, code, result));
            }
        }
    }
    
    /**
     * Created with no looper argument, so it binds to the looper of the thread constructing the
     * activity. It also drives the resend countdown ticks.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case MSG_PHONE_REG_CALL_BACK:
                handlePhoneRegCallBack(msg.arg2, msg.obj);
                break;
            case MSG_SMSCODE_CALL_BACK:
                handleSmsCodeCallBack(msg.arg2, msg.obj);
                break;
            case MSG_CALCULATE_RESENT_TIME:
                handleCalculateResent(msg.arg2);
                break;
            }
        }
    };
    
    /**
     * Base-class message hooks are left empty; this screen does all its dispatching through
     * mHandler.
     */
    @Override
    public void handleSubMessage(Message msg) {
        
    }
    
    @Override
    public void handleMainMessage(Message msg) {
        
    }
    @Override
    public void handleMessageIntent(Intent intent) {
        
    }
}
