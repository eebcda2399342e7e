/*
 * Runs a sign-in screen with two tabs, one for an account name and one for a phone number. It logs
 * in through SapiHelper and fetches a captcha image when the server asks for one. On success it
 * stores the credentials, loads the user's profile and opens the home screen. Each tab has its own
 * set of views, and almost every helper takes an isNormal flag that picks between them. Library
 * events are posted to mHandler and handled in handleLoginCallBack or handleVerifyCodeCallBack,
 * and an event is dropped unless its callback is the newest one stored. After login, saveLogin
 * sends the profile request through sendMessageToSub to handleSubMessage, and the result returns
 * through sendMessageToMain to handleMainMessage.
 */
package com.baidu.hi.blog.activity.account;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.blog.BlogApplication;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.app.ActivateActivity;
import com.baidu.hi.blog.activity.app.HomeActivity;
import com.baidu.hi.blog.config.AppSettings;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.db.BlogDB;
import com.baidu.hi.blog.net.DroidHttpClient;
import com.baidu.hi.blog.utils.Helper;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.Utils;
import com.baidu.sapi2.model.LoginResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the TextWatcher and focus listener for every edit field. afterTextChanged tells
 * the fields apart by Editable identity, and onFocusChange tells them apart by view id.
 */
public class LoginActivity extends TitleActivity implements TextWatcher,	View.OnFocusChangeListener {

	private BlogApplication app;
	private BlogDB db;
	private AppSettings appSettings;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_REGIST = 1;
	private static final int REQUEST_FILL_UNAME = 2;

	
	/**
	 * Values held by mCurrentTab. setupTab shows one frame and hides the other.
	 */
	private static final int TAB_NORMAL = 1;
	private static final int TAB_PHONE = 2;
	private Button mNormalTabBtn = null;
	private Button mPhoneTabBtn = null;
	private ScrollView mPhoneFrame = null;
	private ScrollView mNormalFrame = null;
	

	private LinearLayout mNormalTipLayout = null;
	private TextView mErrorText = null;
	private EditText mUsernameTxt = null;
	private EditText mPasswordTxt = null;
	private EditText mVerifyCodeTxt = null;
	private ImageView mVerifyCodeImg = null;
	private Button mClearBtn = null;
	private Button mClearUsernameBtn = null;
	private LinearLayout mPasswordLayout = null;
	private LinearLayout mVeridyCodeLayout = null;
	private LinearLayout mUsernameLayout = null;
	private Button mChangeBtn = null;
	private Button mForgetPasswordBtn = null;
	private TextView mLoginText = null;
	private RelativeLayout mLoginBtn = null;
	private ImageView mLoading = null;
	private AnimationDrawable mLoadingDrawable = null;
	private LinearLayout mWorkLayout = null;
	private ImageView mVerifyCodeLoading = null;
	private AnimationDrawable mVerifyCodeLoadingDrawable = null;

	
	private ImageView mPhoneVerifyCodeLoading = null;
	private AnimationDrawable mPhoneVerifyCodeLoadingDrawable = null;
	
	private LinearLayout mPhoneTipLayout = null;
	private TextView mPhoneErrorText = null;
	private EditText mPhoneTxt = null;
	private EditText mPhonePasswordTxt = null;
	private EditText mPhoneVerifyCodeTxt = null;
	private ImageView mPhoneVerifyCodeImg = null;
	private Button mPhoneClearBtn = null;
	private Button mPhoneClearPhoneBtn = null;
	private LinearLayout mPhonePasswordLayout = null;
	private LinearLayout mPhoneVeridyCodeLayout = null;
	private LinearLayout mPhoneLayout = null;
	private Button mPhoneChangeBtn = null;
	private Button mPhoneForgetPasswordBtn = null;
	private TextView mPhoneLoginText = null;
	private RelativeLayout mPhoneLoginBtn = null;
	private ImageView mPhoneLoading = null;
	private AnimationDrawable mPhoneLoadingDrawable = null;
	private LinearLayout mPhoneWorkLayout = null;
	/**
	 * Changed only by the tab buttons in onClick. It decides which tab's password goes into the
	 * result bundle and which tab saveLogin reports after FillUnameActivity returns.
	 */
	private int mCurrentTab = TAB_NORMAL;
	/**
	 * Shared by both tabs and written only by setupLogining. login, phoneLogin and onKeyDown read
	 * it to cancel a pending request.
	 */
	private boolean mIsLogining = false;
	/**
	 * Written only by setupVerifyCodeLoading. When it is true, getVerifyCode cancels the pending
	 * request before starting another, and Back cancels it too.
	 */
	private boolean mIsGettingVerify = false;
	
	/**
	 * Each request replaces these with a new callback object. An older object then fails the
	 * identity check in onEvent, so a late reply to a cancelled request never reaches the UI.
	 */
	private LoginCallBack mLoginCallBack = null;
	private VerifyCodeCallBack mVerifyCodeCallBack = null;
	
	/**
	 * Captcha tokens for each tab, taken from a login response with code 6 or 257. They are sent
	 * with the next login and used to refresh the image. setupVerifyCode clears them to null when
	 * it hides the captcha row.
	 */
	private String mVcodeStr = null;
	private String mPhoneVcodeStr = null;
	
	/**
	 * Holds a successful response whose account has no user name. onActivityResult reads it after
	 * FillUnameActivity returns, for both the OK and the cancelled result.
	 */
	private LoginResponse mLoginResponse = null;

	/**
	 * Values for Message.what. arg1 carries 1 for the account tab and 0 for the phone tab, and
	 * arg2 carries the library's result code.
	 */
	private static final int MSG_LOGIN_CALL_BACK = 1;
	private static final int MSG_VERIFYCODE_CALL_BACK = 2;

	
	/**
	 * Arguments passed to SapiHelper.initial in onCreate.
	 */
	private static final String APPID = "YOUR_APP_ID";
	private static final String TPL = "qing";
	private static final String SIGNKEY = "YOUR_SIGN_KEY";
	private static final int ENVIROMENT = 0;
	
	/**
	 * Keys of the result bundle handed back through setResult after a login, a filled-in name or a
	 * registration.
	 */
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_UID = "uid";
	public static final String KEY_BDUSS = "bduss";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PTOKEN = "ptoken";
	public static final String KEY_STOKEN = "stoken";
	public static final String KEY_AUTH = "auth";
	public static final String KEY_WEAKPASS = "weakpass";
	
	/**
	 * Set only when onCreate initialised SapiHelper, so onDestroy calls destroy only in that case.
	 */
	private boolean isInitSapi = false;
	
	/**
	 * Turns arg1 back into the isNormal flag. For example, arg1 1 with arg2 4 calls
	 * handleLoginCallBack(true, 4, obj).
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_CALL_BACK:
				handleLoginCallBack(msg.arg1 == 1, msg.arg2,	msg.obj);
				break;
			case MSG_VERIFYCODE_CALL_BACK:
				handleVerifyCodeCallBack(msg.arg1 == 1, msg.arg2, msg.obj);
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BlogApplication) BlogApplication.getInstance();
		db = app.getDB();
		appSettings = app.getAppSettings();
		
		// The guide takes priority and finishes this screen. Next, a saved BDUSS plus a login
		// status skip straight to home, without setting a layout or initialising SapiHelper. Only
		// the last branch builds the form.
		if (appSettings.getGuideState()) {
			Intent intent = new Intent(Constant.GUIDE_INTENT);
			startActivity(intent);
			finish();
		} else if (appSettings.getBDUSS() != null && appSettings.getLoginStatus() != null) {
			launchHome();
		} else {
			setContentView(R.layout.login_pass);
			// Must run before any login or captcha request. Setting isInitSapi here pairs this
			// call with destroy in onDestroy.
			SapiHelper.getInstance().initial(getApplicationContext(), ENVIROMENT, TPL, APPID, SIGNKEY);
			isInitSapi = true;
			setupViews();
		}
		
	}
	
	/**
	 * 处理登录后的回调
	 */
	private void handleLoginCallBack(boolean isNormal, int code, Object obj) {
		// Maps each result code to screen state. Every code except 0 first unlocks the form, then
		// shows a message and, for field errors, focuses and marks that field. For example, code 4
		// on the phone tab shows password_wrong, focuses mPhonePasswordTxt and gives
		// mPhonePasswordLayout the middle or bottom error background, depending on the captcha
		// row.
		switch (code) {
		case 0: {
			LoginResponse response = (LoginResponse) obj;
			// An account with no user name is sent to FillUnameActivity first. The form stays
			// locked, and the kept response is finished off in onActivityResult.
			if (response != null && !Utils.isValid(response.mUsername)) {
				// 无用户名的帐号（手机注册）先补全用户名
				mLoginResponse = response;
				Intent intent = new Intent(this, FillUnameActivity.class);
				intent.putExtra(FillUnameActivity.KEY_BDUSS, response.mBduss);
				intent.putExtra(FillUnameActivity.KEY_PTOKEN, response.mPtoken);
				intent.putExtra(FillUnameActivity.KEY_EMAIL, response.mEmail);
				intent.putExtra(FillUnameActivity.KEY_PHONE_NUM, mPhoneTxt.getEditableText().toString());
				startActivityForResult(intent, REQUEST_FILL_UNAME);
			} else if (response != null) {
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				//加入登录返回数据
				bundle.putString(KEY_USERNAME, response.mUsername);
				if(mCurrentTab == TAB_NORMAL) {
					bundle.putString(KEY_PASSWORD, mPasswordTxt.getEditableText().toString());
				}else {
					bundle.putString(KEY_PASSWORD, mPhonePasswordTxt.getEditableText().toString());
				}
				bundle.putString(KEY_UID, response.mUid);
				bundle.putString(KEY_BDUSS, response.mBduss);
				bundle.putString(KEY_EMAIL, response.mEmail);
				bundle.putString(KEY_PTOKEN, response.mPtoken);
				bundle.putString(KEY_STOKEN, response.mStoken);
				bundle.putString(KEY_AUTH, response.mAuth);		
				bundle.putString(KEY_WEAKPASS, response.mWeakPass+"");
				//登录退出前必须保存回传数据到本地
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				// The form stays locked here. It is unlocked only by handleMainMessage, or by a
				// -200 event if the profile fetch fails.
				saveLogin(response.mBduss, response.mUsername, isNormal);
			}
			break;
		}
		// login posts code 1 itself, without a network call, when an account name contains "@" but
		// is not a valid email.
		case 1: {
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, isNormal ? R.string.username_format_error : R.string.phone_format_error);
			(isNormal ? mUsernameTxt : mPhoneTxt).requestFocus();
			locateWrong(isNormal, isNormal ? mUsernameLayout : mPhoneLayout);
			break;
		}
		case 120013: {
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.password_format_error);
			(isNormal ? mPasswordTxt : mPhonePasswordTxt).requestFocus();
			locateWrong(isNormal, isNormal ? mPasswordLayout : mPhonePasswordLayout);
			break;
		}
		// Code 6 shows the input error and fetches a fresh image with the token from the response.
		// The token is stored for that tab so the next login sends it.
		case 6: {
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.verifycode_input_error);
			LoginResponse response = (LoginResponse) obj;
			if (response != null) {
				String vcodeStr = response.mVcodeStr;
				getVerifyCode(isNormal, vcodeStr);
				if(isNormal) {
					mVcodeStr = vcodeStr;
				}else {
					mPhoneVcodeStr = vcodeStr;
				}
			}
			(isNormal ? mVerifyCodeTxt : mPhoneVerifyCodeTxt).requestFocus();
			locateWrong(isNormal, isNormal ? mVeridyCodeLayout : mPhoneVeridyCodeLayout);
			break;
		}
		// Unlike code 6, code 257 reveals the captcha row first. setupVerifyCode(show) leaves the
		// token alone, so the token stored just after survives. No field is marked in red.
		case 257: {
			LoginResponse response = (LoginResponse) obj;
			setupErrorText(isNormal, true, R.string.verifycode_hint);
			setupLogining(isNormal, false);
			setupVerifyCode(isNormal, true);
			if (response != null) {
				String vcodeStr = response.mVcodeStr;
				getVerifyCode(isNormal, vcodeStr);
				if(isNormal) {
					mVcodeStr = vcodeStr;
				}else {
					mPhoneVcodeStr = vcodeStr;
				}
			}
			(isNormal ? mVerifyCodeTxt : mPhoneVerifyCodeTxt).requestFocus();
			break;
		}
		case 2: {
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, isNormal ? R.string.username_not_exists : R.string.phone_not_exists);
			(isNormal ? mUsernameTxt : mPhoneTxt).requestFocus();
			locateWrong(isNormal, isNormal ? mUsernameLayout : mPhoneLayout);
			break;
		}
		case 16: {
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.cannot_login);
			break;
		}
		case 110024: {
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.account_not_activate);
			break;
		}
		case 4: {
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.password_wrong);
			(isNormal ? mPasswordTxt : mPhonePasswordTxt).requestFocus();
			locateWrong(isNormal, isNormal ? mPasswordLayout : mPhonePasswordLayout);
			break;
		}
		// Shows the same message as code 6, but fetches no new image and keeps the old token.
		case 110031: {
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.verifycode_input_error);
			(isNormal ? mVerifyCodeTxt : mPhoneVerifyCodeTxt).requestFocus();
			locateWrong(isNormal, isNormal ? mVeridyCodeLayout : mPhoneVeridyCodeLayout);
			break;
		}
		// -200 also arrives from handleSubMessage when the profile request throws.
		case -200:
		case -105: {
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.network_fail);
			break;
		}
		default: {
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.unknown_error);
			break;
		}
		}
	}
	

	/**
	 * 处理获取验证码的回调
	 */
	private void handleVerifyCodeCallBack(boolean isNormal, int code, Object obj) {
		// The spinner is stopped first, so the image view comes back whatever the result. Code 0
		// with bytes shows the captcha row and focuses its field. If the bytes do not decode, the
		// previous image stays but the row is still shown. Any other code unlocks the login form
		// and shows an error.
		Log.d("sapi", "code = " + code);
		setupVerifyCodeLoading(isNormal, false);
		switch (code) {
		case 0: {
			if (obj != null) {
				byte[] data = (byte[]) obj;
				// decodeByteArray returns null for data it cannot decode, which the next check
				// handles.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					(isNormal ? mVerifyCodeImg : mPhoneVerifyCodeImg).setImageBitmap(bitmap);
				}
				setupVerifyCode(isNormal, true);
				setupVerifyCodeLoading(isNormal, false);
				if(isNormal) {
					mVerifyCodeTxt.requestFocus();
				}else {
					mPhoneVerifyCodeTxt.requestFocus();
				}
			}
			break;
		}
		case -200: {
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.network_fail);
			break;
		}
		default: {
			setupLogining(isNormal, false);
			setupErrorText(isNormal, true, R.string.cannot_login);
			break;
		}
		}
	}
	
	

	
	/**
	 * Gives the named row a red error background. The password row is the middle piece when the
	 * captcha row below it is visible, and the bottom piece otherwise. A layout that belongs to
	 * neither branch of the chosen tab is ignored.
	 */
	private void locateWrong(boolean isNormal, LinearLayout located) {
		if(isNormal) {
			if(located == mUsernameLayout) {
				mUsernameLayout.setBackgroundResource(R.drawable.input_top_wrong);			
			}
			else if(located == mPasswordLayout) {
				if(mVeridyCodeLayout.getVisibility() == View.VISIBLE) {
					mPasswordLayout.setBackgroundResource(R.drawable.input_middle_wrong);
				}else {
					mPasswordLayout.setBackgroundResource(R.drawable.input_under_wrong);
				}
			}
			else if(located == mVeridyCodeLayout) {
				mVeridyCodeLayout.setBackgroundResource(R.drawable.input_under_wrong);
			}
		}else {
			if(located == mPhoneLayout) {
				mPhoneLayout.setBackgroundResource(R.drawable.input_top_wrong);			
			}
			else if(located == mPhonePasswordLayout) {
				if(mPhoneVeridyCodeLayout.getVisibility() == View.VISIBLE) {
					mPhonePasswordLayout.setBackgroundResource(R.drawable.input_middle_wrong);
				}else {
					mPhonePasswordLayout.setBackgroundResource(R.drawable.input_under_wrong);
				}
			}
			else if(located == mPhoneVeridyCodeLayout) {
				mPhoneVeridyCodeLayout.setBackgroundResource(R.drawable.input_under_wrong);
			}
		}
			
	}
	
	/**
	 * Restores the normal backgrounds of one tab with the same middle-or-bottom rule. login and
	 * phoneLogin call it before a new request so old red marks go away.
	 */
	private void clearLocate(boolean isNormal) {
		if(isNormal) {
			mUsernameLayout.setBackgroundResource(R.drawable.input_top);	
			if(mVeridyCodeLayout.getVisibility() == View.VISIBLE) {
				mPasswordLayout.setBackgroundResource(R.drawable.input_middle);
			}else {
				mPasswordLayout.setBackgroundResource(R.drawable.input_under);
			}
			mVeridyCodeLayout.setBackgroundResource(R.drawable.input_under);
		}else {
			mPhoneLayout.setBackgroundResource(R.drawable.input_top);	
			if(mPhoneVeridyCodeLayout.getVisibility() == View.VISIBLE) {
				mPhonePasswordLayout.setBackgroundResource(R.drawable.input_middle);
			}else {
				mPhonePasswordLayout.setBackgroundResource(R.drawable.input_under);
			}
			mPhoneVeridyCodeLayout.setBackgroundResource(R.drawable.input_under);
		}
	}
	
	/**
	 * 登录成功: credentials are saved before the profile request so the sub-thread request can
	 * rely on them, and the old user's cached data is cleared before the new profile is stored.
	 */
	private void saveLogin(String bduss, String userName, boolean isNormal) {
		appSettings.setBDUSS(bduss);
		appSettings.setBdstoken(Helper.getBdstoken(bduss));
		appSettings.setUsername(userName);
		app.getDB().clearSession();  //切换账号时，先清空上一个登录用户的资料
		getUserProfile(userName,isNormal);
	}

	/**
	 * 通过username 请求个人信息并存入数据库
	 */
	private void getUserProfile(String userName,boolean isNormal){
		// what 100 with arg1 1002 is the pair handleSubMessage checks for. arg2 carries the tab (1
		// for account, 0 for phone) and obj the user name, which is put into the profile URL.
		Message msg = getSubMessage(100);
		msg.arg1 = 1002;
		if(isNormal){
			msg.arg2 = 1;
		} else {
			msg.arg2 = 0;
		}
		msg.obj = userName;
		sendMessageToSub(msg);
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
	
		setBtnText(R.string.back, R.string.regist);
		mLeftBtn.setVisibility(View.INVISIBLE);
		setTitleText(R.string.login_baidu_account);
		mNormalTabBtn = (Button)findViewById(R.id.normal_login_tab);
		mNormalTabBtn.setOnClickListener(this);
		mPhoneTabBtn = (Button)findViewById(R.id.phone_login_tab);
		mPhoneTabBtn.setOnClickListener(this);
		mPhoneFrame = (ScrollView)findViewById(R.id.phone_frame);
		mNormalFrame = (ScrollView)findViewById(R.id.normal_frame);
		
		mWorkLayout = (LinearLayout)findViewById(R.id.worklayout);
		mNormalTipLayout = (LinearLayout)findViewById(R.id.normal_tip);
		mErrorText = (TextView)findViewById(R.id.error_text);
		
		
		mUsernameTxt = (EditText)findViewById(R.id.username);
		mUsernameTxt.addTextChangedListener(this);
		mUsernameTxt.setOnFocusChangeListener(this);
		
		mPasswordTxt = (EditText)findViewById(R.id.password);
		mPasswordTxt.addTextChangedListener(this);
		mPasswordTxt.setOnFocusChangeListener(this);
		
		mVerifyCodeTxt = (EditText)findViewById(R.id.verifycode);
		mVerifyCodeTxt.addTextChangedListener(this);
		mVerifyCodeImg = (ImageView)findViewById(R.id.verifycodeImg);
		
		mClearBtn = (Button)findViewById(R.id.clear_password);
		mClearBtn.setOnClickListener(this);
		mClearUsernameBtn = (Button)findViewById(R.id.clear_username);
		mClearUsernameBtn.setOnClickListener(this);
		
		
		mUsernameLayout = (LinearLayout)findViewById(R.id.username_layout);
		mPasswordLayout = (LinearLayout)findViewById(R.id.password_layout);
		
		mVeridyCodeLayout =(LinearLayout) findViewById(R.id.verifycode_layout);
		mChangeBtn = (Button)findViewById(R.id.change_verifycode);
		mChangeBtn.setOnClickListener(this);
		
		mForgetPasswordBtn = (Button)findViewById(R.id.forget_password);
		mForgetPasswordBtn.setOnClickListener(this);
		
		mLoginText = (TextView)findViewById(R.id.login_text);
		mLoginBtn = (RelativeLayout)findViewById(R.id.login);
		mLoginBtn.setOnClickListener(this);
		mLoading = (ImageView)findViewById(R.id.loading);	
		// The cast needs the view's background in the layout to be an animation drawable.
		// Otherwise it throws ClassCastException.
		mLoadingDrawable = (AnimationDrawable)mLoading.getBackground();
		
		
		
		mVerifyCodeLoading = (ImageView)findViewById(R.id.verify_loading);
		mVerifyCodeLoadingDrawable = (AnimationDrawable)mVerifyCodeLoading.getBackground();
		
		mPhoneWorkLayout = (LinearLayout)findViewById(R.id.phone_worklayout);
		mPhoneTipLayout = (LinearLayout)findViewById(R.id.phone_tip);
		mPhoneErrorText = (TextView)findViewById(R.id.phone_error_text);
		
		
		mPhoneTxt = (EditText)findViewById(R.id.phone);
		mPhoneTxt.addTextChangedListener(this);
		mPhoneTxt.setOnFocusChangeListener(this);
		
		mPhonePasswordTxt = (EditText)findViewById(R.id.phone_password);
		mPhonePasswordTxt.addTextChangedListener(this);
		mPhonePasswordTxt.setOnFocusChangeListener(this);
		
		mPhoneVerifyCodeTxt = (EditText)findViewById(R.id.phone_verifycode);
		mPhoneVerifyCodeTxt.addTextChangedListener(this);
		mPhoneVerifyCodeImg = (ImageView)findViewById(R.id.phone_verifycodeImg);
		
		mPhoneClearBtn = (Button)findViewById(R.id.phone_clear_password);
		mPhoneClearBtn.setOnClickListener(this);
		mPhoneClearPhoneBtn = (Button)findViewById(R.id.clear_phone);
		mPhoneClearPhoneBtn.setOnClickListener(this);
		
		
		mPhoneLayout = (LinearLayout)findViewById(R.id.phone_layout);
		mPhonePasswordLayout = (LinearLayout)findViewById(R.id.phone_password_layout);
		
		mPhoneVeridyCodeLayout =(LinearLayout) findViewById(R.id.phone_verifycode_layout);
		mPhoneChangeBtn = (Button)findViewById(R.id.phone_change_verifycode);
		mPhoneChangeBtn.setOnClickListener(this);
		
		mPhoneForgetPasswordBtn = (Button)findViewById(R.id.phone_forget_password);
		mPhoneForgetPasswordBtn.setOnClickListener(this);
		
		mPhoneLoginText = (TextView)findViewById(R.id.phone_login_text);
		mPhoneLoginBtn = (RelativeLayout)findViewById(R.id.phone_login);
		mPhoneLoginBtn.setOnClickListener(this);
		
		mPhoneLoading = (ImageView)findViewById(R.id.phone_loading);	
		mPhoneLoadingDrawable = (AnimationDrawable)mPhoneLoading.getBackground();
		
		mPhoneVerifyCodeLoading = (ImageView)findViewById(R.id.phone_verify_loading);
		mPhoneVerifyCodeLoadingDrawable = (AnimationDrawable)mPhoneVerifyCodeLoading.getBackground();
		
		
		
		setupTab();
		
		setupErrorText(true, false, 0);
		setupErrorText(false, false, 0);
		setupVerifyCode(true, false);
		setupVerifyCode(false, false);
		setupLoading(true, false);
		setupLoading(false, false);
		checkBtnEnable();
		checkPhoneBtnEnable();
		
		setupVerifyCodeLoading(true,false);
		setupVerifyCodeLoading(false,false);
		
	}
	
	/**
	 * Hides the other frame with INVISIBLE rather than GONE, so both frames keep their layout
	 * space.
	 */
	private void setupTab() {
		if(mCurrentTab == TAB_NORMAL) {
			mNormalTabBtn.setSelected(true);
			mPhoneTabBtn.setSelected(false);
			mNormalFrame.setVisibility(View.VISIBLE);
			mPhoneFrame.setVisibility(View.INVISIBLE);
		}
		else {
			mNormalTabBtn.setSelected(false);
			mPhoneTabBtn.setSelected(true);
			mNormalFrame.setVisibility(View.INVISIBLE);
			mPhoneFrame.setVisibility(View.VISIBLE);
		}		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
		
	}	
	
	/**
	 * Locks or unlocks one tab. It always writes the shared mIsLogining flag. While locked, both
	 * tab buttons are disabled so the user cannot switch away mid-request, and the fields lose
	 * focus so their clear buttons hide.
	 */
	private void setupLogining(boolean isNormal, boolean isLogining) {
		mIsLogining = isLogining;
		if(isNormal) {
			if (isLogining) {
				mUsernameTxt.setEnabled(false);
				mPasswordTxt.setEnabled(false);
				mVerifyCodeTxt.setEnabled(false);
				setupLoading(true, true);
				mLoginBtn.setEnabled(false);
				mLoginText.setText(R.string.logining);
				mChangeBtn.setEnabled(false);
				mPhoneTabBtn.setEnabled(false);
				mNormalTabBtn.setEnabled(false);
				mPasswordTxt.clearFocus();
				mVerifyCodeTxt.clearFocus();
				mUsernameTxt.clearFocus();
			} else {
				mUsernameTxt.setEnabled(true);
				mPasswordTxt.setEnabled(true);
				mVerifyCodeTxt.setEnabled(true);
				setupLoading(true, false);
				mLoginBtn.setEnabled(true);
				mLoginText.setText(R.string.login);
				mChangeBtn.setEnabled(true);
				mPhoneTabBtn.setEnabled(true);
				mNormalTabBtn.setEnabled(true);
			}
		}else {
			if (isLogining) {
				mPhoneTxt.setEnabled(false);
				mPhonePasswordTxt.setEnabled(false);
				mPhoneVerifyCodeTxt.setEnabled(false);
				setupLoading(false, true);
				mPhoneLoginBtn.setEnabled(false);
				mPhoneLoginText.setText(R.string.logining);
				mPhoneChangeBtn.setEnabled(false);
				mPhoneTabBtn.setEnabled(false);
				mNormalTabBtn.setEnabled(false);
				mPhonePasswordTxt.clearFocus();
				mPhoneVerifyCodeTxt.clearFocus();
				mPhoneTxt.clearFocus();
			} else {
				mPhoneTxt.setEnabled(true);
				mPhonePasswordTxt.setEnabled(true);
				mPhoneVerifyCodeTxt.setEnabled(true);
				setupLoading(false, false);
				mPhoneLoginBtn.setEnabled(true);
				mPhoneLoginText.setText(R.string.login);
				mPhoneChangeBtn.setEnabled(true);
				mPhoneTabBtn.setEnabled(true);
				mNormalTabBtn.setEnabled(true);
			}
			
		}
	}

	/**
	 * Shows and starts, or hides and stops, the login-button spinner of one tab. Stopping also
	 * runs when the drawable is already idle.
	 */
	private void setupLoading(boolean isNormal, boolean show) {
		if(isNormal) {
			if (show) {
				mLoading.setVisibility(View.VISIBLE);
				mLoadingDrawable.start();
			} else {
				mLoading.setVisibility(View.INVISIBLE);
				mLoadingDrawable.stop();
			}
		}else {
			if (show) {
				mPhoneLoading.setVisibility(View.VISIBLE);
				mPhoneLoadingDrawable.start();
			} else {
				mPhoneLoading.setVisibility(View.INVISIBLE);
				mPhoneLoadingDrawable.stop();
			}
		}
	}
	
	/**
	 * Showing the tip removes the top margin of the work layout so the tip takes that space.
	 * Hiding it restores the margin_top dimension. res is used only when show is true, so callers
	 * pass 0 to hide.
	 */
	private void setupErrorText(boolean isNormal, boolean show, int res) {
		if(isNormal) {
			if(show) {
				mNormalTipLayout.setVisibility(View.VISIBLE);
				mErrorText.setText(res);
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mWorkLayout.getLayoutParams();
				llp.topMargin = 0;
				mWorkLayout.setLayoutParams(llp);	
			}else {
				mNormalTipLayout.setVisibility(View.GONE);
				mErrorText.setText(null);
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mWorkLayout.getLayoutParams();
				llp.topMargin = (int)getResources().getDimension(R.dimen.margin_top);
				mWorkLayout.setLayoutParams(llp);	
			}
			mNormalTipLayout.invalidate();
			mWorkLayout.invalidate();
		}else {
			if(show) {
				mPhoneTipLayout.setVisibility(View.VISIBLE);
				mPhoneErrorText.setText(res);	
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mPhoneWorkLayout.getLayoutParams();
				llp.topMargin = 0;
				mPhoneWorkLayout.setLayoutParams(llp);	
			}else {
				mPhoneTipLayout.setVisibility(View.GONE);
				mPhoneErrorText.setText(null);		
				LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)mPhoneWorkLayout.getLayoutParams();
				llp.topMargin = (int)getResources().getDimension(R.dimen.margin_top);
				mPhoneWorkLayout.setLayoutParams(llp);
			}
			mPhoneTipLayout.invalidate();
			mPhoneWorkLayout.invalidate();
		}		
	}
	
	/**
	 * Hiding the captcha row also drops that tab's token, so the next login sends no captcha
	 * fields. Showing it turns the password row into the middle background piece.
	 */
	private void setupVerifyCode(boolean isNormal, boolean show) {
		if(isNormal) {
			if(show) {
				mVeridyCodeLayout.setVisibility(View.VISIBLE);			
				mPasswordLayout.setBackgroundResource(R.drawable.input_middle);
			}else {
				mVcodeStr = null;
				mVeridyCodeLayout.setVisibility(View.GONE);
				mPasswordLayout.setBackgroundResource(R.drawable.input_under);
			}
		}else {
			if(show) {
				mPhoneVeridyCodeLayout.setVisibility(View.VISIBLE);			
				mPhonePasswordLayout.setBackgroundResource(R.drawable.input_middle);
			}else {
				mPhoneVcodeStr = null;
				mPhoneVeridyCodeLayout.setVisibility(View.GONE);
				mPhonePasswordLayout.setBackgroundResource(R.drawable.input_under);
			}
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsLogining || mIsGettingVerify) {
				Log.d("sapi", "isLogining = " + mIsLogining);
				Log.d("sapi", "mIsGettingVerify = " + mIsGettingVerify);
				SapiHelper.getInstance().cancelRequest();
				setupLogining(mCurrentTab == TAB_NORMAL, false);
				setupVerifyCodeLoading(mCurrentTab == TAB_NORMAL, false);
				result = true;
			}
		}
		if (!result) {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// destroy is called only when onCreate initialised SapiHelper. The guide and saved-session
		// branches skip it.
		if(isInitSapi) {
			SapiHelper.getInstance().destroy();
		}
	}
	
	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
		finish();
	}
	
	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		Intent intent = new Intent(this, RegistActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_REGIST);
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its clicks first, then the ids below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		case R.id.clear_username:
			mUsernameTxt.setText("");
			break;
		case R.id.normal_login_tab:
			mCurrentTab = TAB_NORMAL;
			setupTab();
			break;
		case R.id.phone_login_tab:
			mCurrentTab = TAB_PHONE;
			setupTab();
			break;
		case R.id.clear_password:
			mPasswordTxt.setText("");
			break;
		case R.id.change_verifycode:
			// Refreshes the image with the stored token, which is null if the server has not asked
			// for a captcha yet.
			getVerifyCode(true, mVcodeStr);
			break;
		case R.id.phone_forget_password:
		case R.id.forget_password:
			// Both tabs' forgot-password buttons open the same web page.
			Utils.startWap("http://wappass.baidu.com/passport/?getpass", this);
			break;
		case R.id.clear_phone:
			mPhoneTxt.setText("");
			break;
		case R.id.phone_clear_password:
			mPhonePasswordTxt.setText("");
			break;
		case R.id.phone_change_verifycode:
			getVerifyCode(false, mPhoneVcodeStr);
			break;
		case R.id.phone_login:
			phoneLogin();
			break;
		}	
	}

	/**
	 * 普通登录
	 */
	private void login() {
		// Reads the account tab's fields. The captcha text matters only when a token is stored.
		String username = mUsernameTxt.getEditableText().toString();
		String password = mPasswordTxt.getEditableText().toString();
		String verifyCode = mVerifyCodeTxt.getEditableText().toString();
		String vcodeStr = mVcodeStr;
		
		Log.d("sapi", "vcodeStr = " + vcodeStr);
		
		// A name with "@" that fails the email check is rejected locally. It goes through the
		// handler as code 1 so it takes the same error path as a server reply.
		if (Utils.isValid(username) && username.contains("@") && !Utils.isValidEmail(username)) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CALL_BACK, 1, 1, null));
		} else {
			// A login still in progress is cancelled before the new one is sent.
			if (mIsLogining) {
				SapiHelper.getInstance().cancelRequest();
			}
			// Replacing the stored callback makes any late reply to an earlier request fail the
			// identity check.
			mLoginCallBack = new LoginCallBack(true);
			// The token and typed captcha are sent as a pair, or both as null when no valid token
			// is stored. The second argument is false here and true in phoneLogin.
			boolean success = SapiHelper.getInstance().login(mLoginCallBack, false, username, password, Utils.isValid(vcodeStr) ? vcodeStr : null, 
					Utils.isValid(vcodeStr) ? verifyCode : null);
			Log.d("sapi", "login success = " + success);
			// The form locks only when the library accepted the request. If login returns false,
			// the screen stays unchanged.
			if (success) {
				setupErrorText(true, false, 0);
				clearLocate(true);
				setupLogining(true, true);
			}
		}
	}
	
	/**
	 * 手机登录
	 */
	private void phoneLogin() {
		// Phone-tab counterpart of login. It uses the phone fields, mPhoneVcodeStr, arg1 0 in the
		// local rejection and true for the library's second argument.
		String phone = mPhoneTxt.getEditableText().toString();
		String password = mPhonePasswordTxt.getEditableText().toString();
		String verifyCode = mPhoneVerifyCodeTxt.getEditableText().toString();
		String vcodeStr = mPhoneVcodeStr;
		Log.d("sapi", "vcodeStr = " + vcodeStr);
		
		if (Utils.isValid(phone) && phone.contains("@") && !Utils.isValidPhone(phone)) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CALL_BACK, 0, 1, null));
		} else {
			if (mIsLogining) {
				SapiHelper.getInstance().cancelRequest();
			}
			mLoginCallBack = new LoginCallBack(false);
			boolean success = SapiHelper.getInstance().login(mLoginCallBack, true, phone, password, Utils.isValid(vcodeStr) ? vcodeStr : null, 
					Utils.isValid(vcodeStr) ? verifyCode : null);
			Log.d("sapi", "login success = " + success);
			if (success) {
				setupErrorText(false, false, 0);
				clearLocate(false);
				setupLogining(false, true);
				mPhoneTxt.clearFocus();
				mPhonePasswordTxt.clearFocus();
				mPhoneVerifyCodeTxt.clearFocus();
			}
		}
	}
	
	
	/**
	 * 获取实时验证码
	 */
	private void getVerifyCode(boolean isNormal, String vcodeStr) {
		// A pending captcha fetch is cancelled, and a new callback replaces the old one so stale
		// images are ignored. The spinner starts only when the library accepted the request.
		if (mIsGettingVerify) {
			SapiHelper.getInstance().cancelRequest();
		}
		mVerifyCodeCallBack = new VerifyCodeCallBack(isNormal);
		boolean success = SapiHelper.getInstance().getVerifyImg(mVerifyCodeCallBack, vcodeStr);
		if (success) {
			setupVerifyCodeLoading(isNormal, true);
		}
		Log.d("sapi", "getVerifyCode success = " + success);
	}
	
	/**
	 * 是否在获取验证码(内部辅助方法)
	 */
	private void setupVerifyCodeLoading(boolean isNormal, boolean loading) {
		// Shared flag for both tabs. Both onKeyDown and getVerifyCode read it.
		mIsGettingVerify = loading;
		if(isNormal) {
			if (loading) {
				mVerifyCodeLoading.setVisibility(View.VISIBLE);
				mVerifyCodeLoadingDrawable.start();
				mVerifyCodeImg.setVisibility(View.GONE);
			} else {
				mVerifyCodeLoading.setVisibility(View.GONE);
				mVerifyCodeLoadingDrawable.stop();
				mVerifyCodeImg.setVisibility(View.VISIBLE);
			}
		}else {
			if (loading) {
				mPhoneVerifyCodeLoading.setVisibility(View.VISIBLE);
				mPhoneVerifyCodeLoadingDrawable.start();
				mPhoneVerifyCodeImg.setVisibility(View.GONE);
			} else {
				mPhoneVerifyCodeLoading.setVisibility(View.GONE);
				mPhoneVerifyCodeLoadingDrawable.stop();
				mPhoneVerifyCodeImg.setVisibility(View.VISIBLE);
			}
		}
			
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	/**
	 * Each field strips spaces, then refreshes its clear button (shown only while focused with
	 * non-blank text) and rechecks its tab's login button. The captcha fields have no clear
	 * button.
	 */
	@Override
	public void afterTextChanged(Editable s) {		
		if (s == mUsernameTxt.getEditableText()) {
			kickWhiteSpace(mUsernameTxt, s);
			String username = s != null ? s.toString() : "";
			mClearUsernameBtn.setVisibility(mUsernameTxt.isFocused() && username.trim().length() > 0 ? View.VISIBLE : View.GONE);
			checkBtnEnable();
		} else if (s == mPasswordTxt.getEditableText()) {
			kickWhiteSpace(mPasswordTxt, s);
			String password = s != null ? s.toString().replace(" ", "") : "";
			mClearBtn.setVisibility(mPasswordTxt.isFocused() && password.trim().length() > 0 ? View.VISIBLE : View.GONE);
			checkBtnEnable();
		} else if (s == mVerifyCodeTxt.getEditableText()) {
			kickWhiteSpace(mVerifyCodeTxt, s);
			checkBtnEnable();
		} else if (s == mPhoneTxt.getEditableText()) {
			kickWhiteSpace(mPhoneTxt, s);
			String phone = s != null ? s.toString() : "";
			mPhoneClearPhoneBtn.setVisibility(mPhoneTxt.isFocused() && phone.trim().length() > 0 ? View.VISIBLE : View.GONE);
			checkPhoneBtnEnable();
		} else if (s == mPhonePasswordTxt.getEditableText()) {
			kickWhiteSpace(mPhonePasswordTxt, s);
			String phonePassword = s != null ? s.toString() : "";
			mPhoneClearBtn.setVisibility(mPhonePasswordTxt.isFocused() && phonePassword.trim().length() > 0 ? View.VISIBLE : View.GONE);
			checkPhoneBtnEnable();
		} else if (s == mPhoneVerifyCodeTxt.getEditableText()) {
			kickWhiteSpace(mPhoneVerifyCodeTxt, s);
			checkPhoneBtnEnable();
		}		
	}
	
	/**
	 * Removes every space. Rewriting the text calls afterTextChanged again, which then finds no
	 * space and stops. The cursor is moved back one place, e.g. from 5 to 4, but never past the new
	 * end; at position 0 or 1 it is left where setText puts it.
	 */
	private void kickWhiteSpace(EditText mEditText, Editable s) {
		String source = s != null ? s.toString() : "";
		if (source.contains(" ")) {
			// The cursor is read before setText, because setText moves it.
			int selection = mEditText.getSelectionStart();
			String result = source.replace(" ", "");
			mEditText.setText(result);
			if (selection > 1) {
				mEditText.setSelection(Math.min(selection - 1, result.length()));
			}
		}
	}
	
	/**
	 * The button is enabled when the name is valid, the password passes isValidPassword, and
	 * captcha text is present only if the captcha row is shown. For example, with the row GONE, an
	 * empty captcha field still enables the button.
	 */
	private void checkBtnEnable() {
		String username = mUsernameTxt.getEditableText().toString();
		String password = mPasswordTxt.getEditableText().toString();
		String verifyCode = mVerifyCodeTxt.getEditableText().toString();
		int visible = mVeridyCodeLayout.getVisibility();
		if (Utils.isValid(username) && Utils.isValidPassword(password) && (visible == View.GONE || Utils.isValid(verifyCode))) {
			mLoginBtn.setEnabled(true);
		} else {
			mLoginBtn.setEnabled(false);
		}
	}
	
	/**
	 * Same rule as checkBtnEnable, applied to the phone, phone password and phone captcha fields.
	 */
	private void checkPhoneBtnEnable() {
		String phone = mPhoneTxt.getEditableText().toString();
		String password = mPhonePasswordTxt.getEditableText().toString();
		String verifyCode = mPhoneVerifyCodeTxt.getEditableText().toString();
		int visible = mPhoneVeridyCodeLayout.getVisibility();
		if (Utils.isValid(phone) && Utils.isValidPassword(password) && (visible == View.GONE || Utils.isValid(verifyCode))) {
			mPhoneLoginBtn.setEnabled(true);
		} else {
			mPhoneLoginBtn.setEnabled(false);
		}
	}
	

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.username: {
			if (hasFocus) {
				Editable s = mUsernameTxt.getEditableText();
				String username = s != null ? s.toString() : "";
				mClearUsernameBtn.setVisibility(username.length() > 0 ? View.VISIBLE : View.GONE );
			}else {
				mClearUsernameBtn.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.password: {
			if (hasFocus) {
				Editable s = mPasswordTxt.getEditableText();
				String password = s != null ? s.toString() : "";
				mClearBtn.setVisibility(password.length() > 0 ? View.VISIBLE : View.GONE );
			}else {
				mClearBtn.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.phone: {
			if (hasFocus) {
				Editable s = mPhoneTxt.getEditableText();
				String phone = s != null ? s.toString() : "";
				mPhoneClearPhoneBtn.setVisibility(phone.length() > 0 ? View.VISIBLE : View.INVISIBLE );
			}else {
				mPhoneClearPhoneBtn.setVisibility(View.INVISIBLE);
			}
			break;
		}
		case R.id.phone_password: {
			if (hasFocus) {
				Editable s = mPhonePasswordTxt.getEditableText();
				String phonePassword = s != null ? s.toString() : "";
				mPhoneClearBtn.setVisibility(phonePassword.length() > 0 ? View.VISIBLE : View.INVISIBLE );
			}else {
				mPhoneClearBtn.setVisibility(View.INVISIBLE);
			}
			break;
		}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_FILL_UNAME results rely on mLoginResponse, the login response kept when the
		// account had no user name.
		if(requestCode == REQUEST_FILL_UNAME) {
			// The name was filled in. The result uses the new username, bduss, ptoken and stoken
			// from the returned extras, and the uid, email, auth and weakpass from the kept
			// response. saveLogin then carries on to the profile fetch.
			if(resultCode == RESULT_OK) {
				setupLogining(true, false);
				LoginResponse response = mLoginResponse;
				Bundle b = data.getExtras();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_USERNAME, b.getString("username"));
				if(mCurrentTab == TAB_NORMAL) {
					bundle.putString(KEY_PASSWORD, mPasswordTxt.getEditableText().toString());
				}else {
					bundle.putString(KEY_PASSWORD, mPhonePasswordTxt.getEditableText().toString());
				}
				bundle.putString(KEY_UID, response.mUid);
				bundle.putString(KEY_BDUSS, b.getString("bduss"));

				bundle.putString(KEY_EMAIL, response.mEmail);
				bundle.putString(KEY_PTOKEN, b.getString("ptoken"));
				bundle.putString(KEY_STOKEN, b.getString("stoken"));
				bundle.putString(KEY_AUTH, response.mAuth);		
				bundle.putString(KEY_WEAKPASS, response.mWeakPass+"");

				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				saveLogin(b.getString("bduss"), b.getString("username"), mCurrentTab == TAB_NORMAL);
			}else if(resultCode == RESULT_CANCELED) {
				setupLogining(mCurrentTab == TAB_NORMAL, false);
				LoginResponse response = mLoginResponse;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if(mCurrentTab == TAB_NORMAL) {
					bundle.putString(KEY_PASSWORD, mPasswordTxt.getEditableText().toString());
				}else {
					bundle.putString(KEY_PASSWORD, mPhonePasswordTxt.getEditableText().toString());
				}
				bundle.putString(KEY_UID, response.mUid);
				bundle.putString(KEY_BDUSS, response.mBduss);
				bundle.putString(KEY_EMAIL, response.mEmail);
				bundle.putString(KEY_PTOKEN, response.mPtoken);
				bundle.putString(KEY_STOKEN, response.mStoken);
				bundle.putString(KEY_AUTH, response.mAuth);		
				bundle.putString(KEY_WEAKPASS, response.mWeakPass+"");

				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				Toast.makeText(this, R.string.please_fill_uname, Toast.LENGTH_SHORT).show();
			}
		}
		else if(requestCode == REQUEST_REGIST) {
			// A successful registration returns the phone number as the username and null for uid,
			// email, auth and weakpass. The screen finishes right away, without saveLogin or a
			// profile fetch.
			if(resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				String username = b.getString("phone_num");
				String password = b.getString("password");
				String bduss = b.getString("bduss");
				String ptoken = b.getString("ptoken");
				String stoken = b.getString("stoken");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_USERNAME, username);
				bundle.putString(KEY_PASSWORD, password);
				bundle.putString(KEY_UID, null);
				bundle.putString(KEY_BDUSS, bduss);
				bundle.putString(KEY_EMAIL, null);
				bundle.putString(KEY_PTOKEN, ptoken);
				bundle.putString(KEY_STOKEN, stoken);
				bundle.putString(KEY_AUTH, null);		
				bundle.putString(KEY_WEAKPASS, null);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}		
		}
	}	
	
	/**
	 * 登录时的回调
	 * 
	 */
	private class LoginCallBack implements SapiCallBack {

		/**
		 * Kept as an int so it can go straight into Message.arg1.
		 */
		private int mIsNormal = 0;
		
		public LoginCallBack(boolean isNormal) {
			mIsNormal  = isNormal ? 1 : 0;
		}

		@Override
		public void onEvent(int code, Object obj) {
			// Events from a callback that has since been replaced are dropped.
			if (this == mLoginCallBack) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CALL_BACK, mIsNormal, code, obj));
			}
		}
		
	}
	
	/**
	 * 获取验证码时的回调
	 * 
	 */
	private class VerifyCodeCallBack implements SapiCallBack {

		private int mIsNormal = 0;

		public VerifyCodeCallBack(boolean isNormal) {
			mIsNormal  = isNormal ? 1 : 0;
		}

		@Override
		public void onEvent(int code, Object obj) {
			// Same staleness check as LoginCallBack, against mVerifyCodeCallBack.
			if (this == mVerifyCodeCallBack) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_VERIFYCODE_CALL_BACK, mIsNormal, code, obj));
			}
		}
		
	}

	@Override
	public void handleSubMessage(Message msg) {
		// Runs on the sub-thread: loads the profile JSON for the user. On JSON or IO failure
		// a network error is posted back, which unlocks the form.
		if (msg.what == 100 && msg.arg1 == 1002) {
			DroidHttpClient client = app.getHttpClient();
			// The user agent is set on the shared client before each profile request.
			client.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 BaiduSpaceWise/534.36");
			JSONObject json;
			String userName = (String) msg.obj; 
			int isNormal = msg.arg2;
			try {
				String url = String.format(Constant.DATA_PROFILE_NAME_URL,userName);
				json = client.getJSON(url ,"utf-8");
				Message mainMsg = getMainMessage(200);
				mainMsg.arg1 = 2002;
				mainMsg.obj = json;
				mainMsg.arg2 = isNormal;
				sendMessageToMain(mainMsg);
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CALL_BACK, isNormal, -200, null));
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_CALL_BACK, isNormal, -200, null));
			}
		}
	}
	

	@Override
	public void handleMainMessage(Message msg) {
		// Parses the profile on the main thread. An empty or "null" qingUrl opens ActivateActivity
		// without saving anything. Otherwise the profile and settings are stored and home is
		// launched. A JSONException saves nothing. Either way the tab from arg2 (1 for account, 0
		// for phone) is unlocked at the end.
		if(msg.what == 200 
				&& msg.arg1 == 2002){
			JSONObject json = (JSONObject) msg.obj;
			int isNormal = msg.arg2;
			try {
				String qingUrl = json.getJSONObject("qUserInfo").getString("qingUrl");
				String portrait = json.getJSONObject("qUserInfo").getString("portrait");
				String loginStatus = json.getString("qLoginStatus");
				if(qingUrl == null || qingUrl.equals("null") || qingUrl.equals("")){
					Intent intent = new Intent(this,ActivateActivity.class);
					startActivity(intent);
				} else {
					db.saveProfile(json);
					appSettings.setQurl(qingUrl);
					appSettings.setPortrait(portrait);
					appSettings.setLoginStatus(loginStatus);
					Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
					launchHome();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(isNormal == 1){
				setupLogining(true, false);
			}else{
				setupLogining(false, false);
			}
		}
		
	}
	
	/**
	 * Marks the app as running before starting home, and passes extras telling home the user came
	 * from a successful login. This screen is not finished here.
	 */
	private void launchHome() {
		Intent intent = new Intent(this,HomeActivity.class);
		intent.putExtra("from", "login");
		intent.putExtra("login_success", true);
		appSettings.setAppRunning(true);
		startActivity(intent);		
	}

	@Override
	public void handleMessageIntent(Intent intent) {
		
	}

}
