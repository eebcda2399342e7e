/*
 * Drives a phone-number registration screen. The user enters a phone number and a password, plus
 * an image verification code when the server asks for one. The register button first sends a
 * registration data check through SapiHelper; if it succeeds, the screen requests an SMS code and
 * opens SmsCodeActivity. Each SapiHelper request gets a new callback object, which posts its
 * result code and payload to mHandler, and mHandler passes them to the matching handle method; a
 * callback whose instance has since been replaced posts nothing. The flags mIsChecking,
 * mIsGettingVerify and mIsGettingSmsCode mark pending requests, so a new request or the back key
 * can cancel them, and results from SmsCodeActivity or LoginActivity are handed back to this
 * activity's caller.
 */
package com.baidu.hi.blog.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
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

/**
 * 注册
 * 
 */
public class RegistActivity extends TitleActivity implements TextWatcher,
		View.OnFocusChangeListener {

	/**
	 * Bundle keys. The three token keys are read from SmsCodeActivity's result; the phone and
	 * password keys carry the form values to SmsCodeActivity and back to the caller.
	 */
	public static final String KEY_BDUSS = "bduss";

	public static final String KEY_PTOKEN = "ptoken";

	public static final String KEY_STOKEN = "stoken";

	public static final String KEY_USERNAME = "username";

	public static final String KEY_PASSWORD = "password";
	
	public static final String KEY_PHONE_NUM = "phone_num";

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult.
	 */
	private static final int REQUEST_SMS_CODE = 1;

	private static final int REQUEST_LOGIN = 2;

	/** 正常提示 */
	private LinearLayout mNormalTipLayout = null;

	/** 错误提示文本 */
	private TextView mErrorText = null;

	/** 密码文本框 */
	private EditText mPasswordTxt = null;

	/** 验证码文本框 */
	private EditText mVerifyCodeTxt = null;

	/** 手机号文本框 */
	private EditText mPhoneTxt = null;
	
	/** 验证码图片 */
	private ImageView mVerifyCodeImg = null;

	/** 显示/隐藏 */
	private Button mShowBtn = null;

	/** 密码输入区域 */
	private LinearLayout mPasswordLayout = null;
	
	/** 验证码输入区域 */
	private LinearLayout mVeridyCodeLayout = null;
	
	/** 手机号输入区域 */
	private LinearLayout mPhoneLayout = null;
	
	/** 工作区域 */
	private LinearLayout mWorkLayout = null;

	/** 注册文本 */
	private TextView mRegistText = null;

	/** 注册 */
	private RelativeLayout mRegistBtn = null;

	/** 加载进度 */
	private ImageView mLoading = null;

	/** 加载动画 */
	private AnimationDrawable mLoadingDrawable = null;

	/** 切换验证码 */
	private Button mChangeBtn = null;

	/** 清除密码按钮 */
	private Button mClearPasswordBtn = null;

	/** 清除手机按钮 */
	private Button mClearPhoneBtn = null;

	/** 验证码加载进度 */
	private ImageView mVerifyCodeLoading = null;

	/** 验证码加载动画 */
	private AnimationDrawable mVerifyCodeLoadingDrawable = null;

	/** 同意 */
	private Button mAgreeBtn = null;

	/** 获取验证码回调 */
	private VerifyCodeCallBack mVerifyCodeCallBack = null;

	/** 注册验证回调 */
	private RegDataCheckCallBack mRegDataCheckCallBack = null;

	/** 短信验证回调 */
	private SmsCodeCallBack mSmsCodeCallBack = null;

	/** 是否显示密码 */
	private boolean mIsShowPassword = false;

	/** 是否正在注册 */
	private boolean mIsChecking = false;

	/** 是否正在获取验证码 */
	private boolean mIsGettingVerify = false;
	
	/** 是否正在获取短信验证码 */
	private boolean mIsGettingSmsCode = false;

	/** 验证码字符串 */
	private String mVcodeStr = null;
	
	/**
	 * Message "what" values for mHandler. Each callback class posts one of them with arg1 0, the
	 * SapiHelper result code in arg2 and the payload in obj.
	 */
	private static final int MSG_REG_DATA_CHECK_CALL_BACK = 1;

	private static final int MSG_VERIFYCODE_CALL_BACK = 2;		
	
	private static final int MSG_SMSCODE_CALL_BACK = 3;	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before setupViews, because every findViewById there depends on
		// it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		setupViews();
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		// The left title button is "back" and the right one opens login; see onLeftBtnClick and
		// onRightBtnClick.
		setBtnText(R.string.back, R.string.login);
		setBtnVisibility(View.VISIBLE, View.VISIBLE);
		setTitleText(R.string.regist_baidu_account);
		mAgreeBtn = (Button) findViewById(R.id.agree);
		mAgreeBtn.setOnClickListener(this);
		mNormalTipLayout = (LinearLayout) findViewById(R.id.normal_tip);
		mWorkLayout = (LinearLayout) findViewById(R.id.worklayout);
		mPasswordLayout = (LinearLayout)findViewById(R.id.password_layout);
		mVeridyCodeLayout = (LinearLayout)findViewById(R.id.verifycode_layout);
		mPhoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
		mChangeBtn = (Button) findViewById(R.id.change_verifycode);
		mChangeBtn.setOnClickListener(this);
		mErrorText = (TextView) findViewById(R.id.error_text);

		mPasswordTxt = (EditText) findViewById(R.id.password);
		mPasswordTxt.addTextChangedListener(this);
		mPasswordTxt.setOnFocusChangeListener(this);
		mPhoneTxt = (EditText) findViewById(R.id.phone);
		mPhoneTxt.addTextChangedListener(this);
		mPhoneTxt.setOnFocusChangeListener(this);
		mVerifyCodeTxt = (EditText) findViewById(R.id.verifycode);
		mVerifyCodeTxt.addTextChangedListener(this);
		mVerifyCodeImg = (ImageView) findViewById(R.id.verifycodeImg);
		mShowBtn = (Button) findViewById(R.id.show_password);
		mShowBtn.setOnClickListener(this);
		mRegistText = (TextView) findViewById(R.id.regist_text);

		mRegistBtn = (RelativeLayout) findViewById(R.id.regist);
		mRegistBtn.setOnClickListener(this);

		mLoading = (ImageView) findViewById(R.id.loading);
		mLoadingDrawable = (AnimationDrawable) mLoading.getBackground();
		mVerifyCodeLoading = (ImageView) findViewById(R.id.verify_loading);
		mVerifyCodeLoadingDrawable = (AnimationDrawable) mVerifyCodeLoading.getBackground();

		mClearPasswordBtn = (Button) findViewById(R.id.clear_password);
		mClearPasswordBtn.setOnClickListener(this);
		mClearPhoneBtn = (Button) findViewById(R.id.clear_phone);
		mClearPhoneBtn.setOnClickListener(this);

		// The initial state is applied only after every view is found, since these helpers touch
		// the buttons, text fields and layouts looked up above.
		setupShowPassword(false);
		setupErrorText(false, 0);
		setupVerifyCode(false);
		setupLoading(false);
		checkBtnEnable();
	}

	/**
	 * 设置错误提示
	 * 
	 * @param isShow
	 * @param error
	 */
	private void setupErrorText(boolean isShow, int error) {
		// Showing the error tip drops the work area's top margin to 0 so the tip takes that space;
		// hiding the tip restores the margin_top dimension.
		if (isShow) {
			mNormalTipLayout.setVisibility(View.VISIBLE);
			mErrorText.setText(error);
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mWorkLayout.getLayoutParams();
			llp.topMargin = 0;
			mWorkLayout.setLayoutParams(llp);
		} else {
			mNormalTipLayout.setVisibility(View.GONE);
			mErrorText.setText(null);
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mWorkLayout.getLayoutParams();
			llp.topMargin = (int)getResources().getDimension(R.dimen.margin_top);
			mWorkLayout.setLayoutParams(llp);
		}
		mNormalTipLayout.invalidate();
		mWorkLayout.invalidate();
	}

	/**
	 * 设置验证码
	 * 
	 * @param isShow
	 */
	private void setupVerifyCode(boolean isShow) {
		// The verify-code row's visibility also picks the password row's background: the middle
		// piece when the code row sits below it, the bottom piece otherwise.
		if (isShow) {
			mVeridyCodeLayout.setVisibility(View.VISIBLE);
			mPasswordLayout.setBackgroundResource(R.drawable.input_middle);
		} else {
			// Clearing the token means the next getSmsCode sends no image code, and the
			// change_verifycode button does nothing until a new token arrives.
			mVcodeStr = null;
			mVeridyCodeLayout.setVisibility(View.GONE);
			mPasswordLayout.setBackgroundResource(R.drawable.input_under);
		}
	}

	/**
	 * 设置获取验证码进度
	 * 
	 * @param isLoading
	 */
	private void setupVerifyCodeLoading(boolean isLoading) {
		// The flag mirrors the spinner so that getVerifyCode and onKeyDown can tell an image fetch
		// is pending.
		mIsGettingVerify = isLoading;
		if (isLoading) {
			mVerifyCodeLoading.setVisibility(View.VISIBLE);
			mVerifyCodeLoadingDrawable.start();
			mVerifyCodeImg.setVisibility(View.GONE);
		} else {
			mVerifyCodeLoading.setVisibility(View.GONE);
			mVerifyCodeLoadingDrawable.stop();
			mVerifyCodeImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置是否显示密码
	 * 
	 * @param isShow
	 */
	private void setupShowPassword(boolean isShow) {
		mShowBtn.setText(isShow ? R.string.hide : R.string.show);
		// The caret position is read before the transformation method is swapped and put back
		// afterwards; a position of 0 is not restored.
		int begin = mPasswordTxt.getSelectionStart();
		mPasswordTxt
				.setTransformationMethod(isShow ? new SingleLineTransformationMethod()
						: new PasswordTransformationMethod());
		if (begin > 0) {
			mPasswordTxt.setSelection(begin);
		}
		mIsShowPassword = isShow;
	}

	/**
	 * 获取短信验证回调
	 * 
	 */
	private class SmsCodeCallBack implements SapiCallBack {

		@Override
		public void onEvent(int code, Object obj) {
			// Only the callback held in mSmsCodeCallBack may post, so a result from a request that
			// getSmsCode has since replaced is dropped.
			if (this == mSmsCodeCallBack) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_SMSCODE_CALL_BACK, 0, code, obj));
			}
		}

	}
	
	/**
	 * 处理短信验证回调
	 * 
	 * @param code
	 * @param obj
	 */
	private void handleSmsCodeCallBack(int code, Object obj) {
		// The checking state is cleared first for every code, which undoes the locked form that
		// regDataCheck set up and handleRegDataCheckCallBack left in place on success.
		setupRegDataChecking(false);
		switch (code) {
		case 0:
			setupRegDataChecking(false);
			gotoSmsCodeActivity();
			break;
		case 257:
			setupErrorText(true, R.string.verifycode_hint);
			setupRegDataChecking(false);
			setupVerifyCode(true);
			if (obj != null) {
				// The payload string is the token both for the image fetch and for the next SMS
				// request. With token T, getVerifyCode(T) starts the fetch and mVcodeStr becomes
				// T, so the next getSmsCode sends T with the typed code. It is stored after
				// setupVerifyCode(true), which would otherwise not touch it.
				String str = obj.toString();
				getVerifyCode(str);
				mVcodeStr = str;
			}
			mVerifyCodeTxt.requestFocus();
			break;
		case 130017:
			setupErrorText(true, R.string.smscode_too_much);
			break;
		case 110031:
			setupRegDataChecking(false);
			setupErrorText(true, R.string.verifycode_input_error);
			if (obj != null) {
				String str = obj.toString();
				getVerifyCode(str);
				mVcodeStr = str;
			}
			mVerifyCodeTxt.requestFocus();
			// Besides the error text, the code row gets its red background so the user sees which
			// field to retype.
			locateWrong(mVeridyCodeLayout, true);
			break;
		case -200:
		case -105:
			setupErrorText(true, R.string.network_fail);
			break;
		default:
			setupErrorText(true, R.string.cannot_regist);
			break;
		}
		
	}
	
	/**
	 * 注册验证回调
	 * 
	 */
	private class RegDataCheckCallBack implements SapiCallBack {

		@Override
		public void onEvent(int code, Object obj) {
			if (this == mRegDataCheckCallBack) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_REG_DATA_CHECK_CALL_BACK, 0, code, obj));
			}
		}

	}
	
	/**
	 * 处理注册数据回调
	 * 
	 * @param code
	 * @param obj
	 */
	private void handleRegDataCheckCallBack(int code, Object obj) {
		// Code 0 chains straight into getSmsCode without leaving the checking state, so the
		// spinner and the locked fields stay until the SMS callback arrives. Every other code
		// unlocks the form and shows a message; where one field is to blame, that field gets focus
		// and locateWrong marks its row.
		Log.d("sapi", "code = " + code + ", obj = " + obj);
		switch (code) {
		case 0:
			getSmsCode();
			break;
		case 110013:
			setupRegDataChecking(false);
			setupErrorText(true, R.string.password_format_error);
			mPasswordTxt.requestFocus();
			locateWrong(mPasswordLayout, true);
			break;
		case 110012:
			setupRegDataChecking(false);
			setupErrorText(true, R.string.weak_password);
			mPasswordTxt.requestFocus();
			locateWrong(mPasswordLayout, true);
			break;
		case 130019:
			setupRegDataChecking(false);
			setupErrorText(true, R.string.phone_format_error2);
			mPhoneTxt.requestFocus();
			locateWrong(mPhoneLayout, true);
			break;
		case 110031:
			setupRegDataChecking(false);
			setupErrorText(true, R.string.verifycode_input_error2);
			mVerifyCodeTxt.requestFocus();
			locateWrong(mVeridyCodeLayout, true);
			break;
		case 130020:
			setupRegDataChecking(false);
			setupErrorText(true, R.string.phone_registed);
			mPhoneTxt.requestFocus();
			locateWrong(mPhoneLayout, true);
			break;
		case 130001:
			setupRegDataChecking(false);
			setupErrorText(true, R.string.cheat);
			break;
		case 1:
			setupRegDataChecking(false);
			setupErrorText(true, R.string.username_format_error2);
			break;
		case 130007:
			setupRegDataChecking(false);
			setupErrorText(true, R.string.username_cannot_use);
			break;
		case 110003:
			setupRegDataChecking(false);
			setupErrorText(true, R.string.username_exist);
			break;
		case -200:
		case -105:
			setupRegDataChecking(false);
			setupErrorText(true, R.string.network_fail);
			break;
		default:
			setupRegDataChecking(false);
			setupErrorText(true, R.string.unknown_error);
			break;
		}
	}

	/**
	 * 跳转至验证短信页
	 *
	 */
	private void gotoSmsCodeActivity() {
		// The current phone and password go to SmsCodeActivity; its result comes back to
		// onActivityResult under REQUEST_SMS_CODE.
		String password = mPasswordTxt.getEditableText().toString();
		String phone = mPhoneTxt.getEditableText().toString();
		Intent intent = new Intent(this, SmsCodeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString(KEY_PHONE_NUM, phone);
		bundle.putString(KEY_PASSWORD, password);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_SMS_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For the SMS step, the returned tokens and the current form values are repacked into this
		// activity's result, and nothing happens if the extras are null. A login result is passed
		// through unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SMS_CODE:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String bduss = bundle.getString(KEY_BDUSS);
					String ptoken = bundle.getString(KEY_PTOKEN);
					String stoken = bundle.getString(KEY_STOKEN);
					Bundle nb = new Bundle();
					nb.putString(KEY_PASSWORD, mPasswordTxt.getEditableText().toString());
					nb.putString(KEY_PHONE_NUM, mPhoneTxt.getEditableText().toString());
					nb.putString(KEY_BDUSS, bduss);
					nb.putString(KEY_PTOKEN, ptoken);
					nb.putString(KEY_STOKEN, stoken);
					Intent retIntent=new Intent();
					retIntent.putExtras(nb);
					setResult(Activity.RESULT_OK, retIntent);
					finish();
				}
				break;
			case REQUEST_LOGIN:
				setResult(Activity.RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		} else if (resultCode == 2) {
			// 短信验证页要求刷新图片验证码
			mVcodeStr = data.getExtras().getString("vcodestr");
			// Result code 2 from SmsCodeActivity carries a new "vcodestr" token. The code row is
			// shown and its image fetched with that token, so the user can retype the image code
			// and register again.
			setupVerifyCode(true);
			setupErrorText(true, R.string.verifycode_hint);
			getVerifyCode(mVcodeStr);
		}
	}

	/**
	 * 
	 * 获取验证码回调
	 * 
	 */
	private class VerifyCodeCallBack implements SapiCallBack {

		@Override
		public void onEvent(int code, Object obj) {
			// Same check as the other callbacks: only the instance held in mVerifyCodeCallBack may
			// post.
			if (this == mVerifyCodeCallBack) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_VERIFYCODE_CALL_BACK, 0, code, obj));
			}
		}

	}
	
	
	/**
	 * 处理验证码回调
	 * 
	 * @param code
	 * @param obj
	 */
	private void handleVerifyCodeCallBack(int code, Object obj) {
		Log.d("sapi", "code = " + code);
		// The image spinner stops first for every outcome.
		setupVerifyCodeLoading(false);
		switch (code) {
		case 0:
			// On code 0 the payload is the raw image bytes. If the bytes don't decode, the
			// previous picture stays, but the row is still shown and focused. A null payload
			// leaves the row as it is.
			if (obj != null) {
				byte[] data = (byte[]) obj;
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				if (bmp != null) {
					mVerifyCodeImg.setImageBitmap(bmp);
				}
				setupVerifyCode(true);
				setupVerifyCodeLoading(false);
				mVerifyCodeTxt.requestFocus();
			}
			break;
		case -200:
			// Error codes also unlock the registration form, because image fetches are started
			// from within the SMS and check flows as well.
			setupRegDataChecking(false);
			setupErrorText(true, R.string.network_fail);
			break;
		default:
			setupRegDataChecking(false);
			setupErrorText(true, R.string.unknown_error);
			break;
		}
	}

	/**
	 * 设置是否注册验证中
	 * 
	 * @param isChecking
	 */
	private void setupRegDataChecking(boolean isChecking) {
		// While a request is pending, the three inputs and the change-image button are locked and
		// the button label is swapped; regDataCheck and onKeyDown read mIsChecking. Leaving this
		// state enables the register button whatever the fields hold, and checkBtnEnable runs
		// again on the next text change.
		mIsChecking = isChecking;
		if (isChecking) {
			mPasswordTxt.setEnabled(false);
			mVerifyCodeTxt.setEnabled(false);
			mPhoneTxt.setEnabled(false);
			setupLoading(true);
			mRegistBtn.setEnabled(false);
			mRegistText.setText(R.string.registing);
			mChangeBtn.setEnabled(false);
			mPasswordTxt.clearFocus();
			mVerifyCodeTxt.clearFocus();
		} else {
			mPasswordTxt.setEnabled(true);
			mVerifyCodeTxt.setEnabled(true);
			mPhoneTxt.setEnabled(true);
			setupLoading(false);
			mRegistBtn.setEnabled(true);
			mRegistText.setText(R.string.regist);
			mChangeBtn.setEnabled(true);
		}
	}

	/**
	 * 设置进度条
	 * 
	 * @param isShow
	 */
	private void setupLoading(boolean isShow) {
		if (isShow) {
			mLoading.setVisibility(View.VISIBLE);
			mLoadingDrawable.start();
		} else {
			// INVISIBLE rather than GONE keeps the spinner's space in the layout.
			mLoading.setVisibility(View.INVISIBLE);
			mLoadingDrawable.stop();
		}
	}
	
	private void clearLocate() {
		// Resets each row to its normal background, undoing locateWrong. The password row's piece
		// depends on whether the code row is visible, the same rule that setupVerifyCode uses.
		mPhoneLayout.setBackgroundResource(R.drawable.input_top);
		mPasswordLayout.setBackgroundResource(R.drawable.input_middle);	
		if(mVeridyCodeLayout.getVisibility() == View.VISIBLE) {
			mPasswordLayout.setBackgroundResource(R.drawable.input_middle);
		}else {
			mPasswordLayout.setBackgroundResource(R.drawable.input_under);
		}
		mVeridyCodeLayout.setBackgroundResource(R.drawable.input_under);
	}
	
	private void locateWrong(LinearLayout locatedLayout,boolean isWrong) {
		// Each row gets the red variant of the background piece it normally uses; any other layout
		// is ignored.
		if(locatedLayout == mPasswordLayout){
			if(mVeridyCodeLayout.getVisibility() == View.VISIBLE) {
				mPasswordLayout.setBackgroundResource(R.drawable.input_middle_wrong);
			}else {
				mPasswordLayout.setBackgroundResource(R.drawable.input_under_wrong);
			}
		}else if(locatedLayout == mPhoneLayout){
			mPhoneLayout.setBackgroundResource(R.drawable.input_top_wrong);
		}else if(locatedLayout == mVeridyCodeLayout) {
			mVeridyCodeLayout.setBackgroundResource(R.drawable.input_under_wrong);
		}
	}

	@Override
	protected void onLeftBtnClick() {
		super.onLeftBtnClick();
		// Closes the screen without setting a result.
		finish();
	}

	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		Intent intent = new Intent(this, LoginActivity.class);
		// A RESULT_OK from LoginActivity is forwarded to the caller in onActivityResult.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.change_verifycode:
			// A new image is fetched only if a token exists, which is set by a callback or by
			// SmsCodeActivity's result.
			if (Utils.isValid(mVcodeStr)) {
				getVerifyCode(mVcodeStr);
			}
			break;
		case R.id.show_password:
			setupShowPassword(!mIsShowPassword);
			break;
		case R.id.clear_password:
			mPasswordTxt.setText("");
			break;
		case R.id.clear_phone:
			mPhoneTxt.setText("");
			break;
		case R.id.regist:
			regDataCheck();
			break;
		case R.id.agree:
			Utils.startWap("http://wappass.baidu.com/passport/agreement?", this);			
			break;
		default:
			break;
		}
	}

	/**
	 * 注册验证
	 * 
	 */
	private void regDataCheck() {
		String password = mPasswordTxt.getEditableText().toString();
		String phone = mPhoneTxt.getEditableText().toString();
		String verifycode = mVerifyCodeTxt.getEditableText().toString();
		String vcodeStr = mVcodeStr;
		Log.d("sapi", "phone = " + phone);
		Log.d("sapi", "verifyCode = " + verifycode);
		Log.d("sapi", "vcodeStr = " + vcodeStr);
		// Any pending check is cancelled, and the new callback instance replaces the field, so the
		// old request can no longer post.
		if (mIsChecking) {
			SapiHelper.getInstance().cancelRequest();
		}
		mRegDataCheckCallBack = new RegDataCheckCallBack();
		// The second argument is passed as an empty string. The UI enters the checking state only
		// if SapiHelper accepts the request; if it returns false, nothing visible changes.
		boolean ret = SapiHelper.getInstance().regDataCheck(mRegDataCheckCallBack, phone,"", password);
		Log.d("sapi", "reg data check success = " + ret);
		if (ret) {
			setupErrorText(false,0);
			setupRegDataChecking(true);
			setupLoading(true);
			mPasswordTxt.clearFocus();
			mVerifyCodeTxt.clearFocus();
			// Red row marks left over from an earlier failure are cleared once the new check is
			// under way.
			clearLocate();
		}
	}


	/**
	 * 检测注册按钮是否可用
	 * 
	 */
	private void checkBtnEnable() {
		String password = mPasswordTxt.getEditableText().toString();
		String verifyCode = mVerifyCodeTxt.getEditableText().toString();
		String phone = mPhoneTxt.getEditableText().toString();
		int show = mVeridyCodeLayout.getVisibility();
		// The code field counts only while its row is visible. For example, with a valid password
		// and phone but the row showing and Utils.isValid(verifyCode) false, the button stays
		// disabled.
		if (Utils.isValidPassword(password) && Utils.isValid(phone)
				&& (show == View.GONE || Utils.isValid(verifyCode))) {
			mRegistBtn.setEnabled(true);
		} else {
			mRegistBtn.setEnabled(false);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back during a check cancels it, unlocks the form and consumes the key, so the screen
		// stays open. Back during an image fetch only cancels the request, then passes the key to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (mIsChecking || mIsGettingVerify)) {
			Log.d("sapi", "isLogining = " + mIsChecking);
			Log.d("sapi", "mIsGettingVerify = " + mIsGettingVerify);
			SapiHelper.getInstance().cancelRequest();
			if (mIsChecking) {
				setupRegDataChecking(false);
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * 获取短信验证码
	 * 
	 */
	private void getSmsCode() {
		String phone = mPhoneTxt.getEditableText().toString();
		String vcodeStr = mVcodeStr;
		String verifyCode = mVerifyCodeTxt.getEditableText().toString();
		// A pending SMS request is cancelled before the new one starts.
		if (mIsGettingSmsCode) {
			SapiHelper.getInstance().cancelRequest();
		}
		mSmsCodeCallBack = new SmsCodeCallBack();
		// The image token and the typed code are sent only when mVcodeStr is set; otherwise both
		// are null.
		boolean ret = SapiHelper.getInstance().getSmsCode(mSmsCodeCallBack, phone, vcodeStr ==null ? null:vcodeStr,vcodeStr==null ? null : verifyCode);
		if (!ret) {
			setupVerifyCodeLoading(false);
		}
	}
	

	/**
	 * 获取验证码图片
	 * 
	 * @param vcodeStr
	 */
	private void getVerifyCode(String vcodeStr) {
		// Any image fetch in progress is cancelled first, so at most one answers through
		// mVerifyCodeCallBack.
		if (mIsGettingVerify) {
			SapiHelper.getInstance().cancelRequest();
		}
		mVerifyCodeCallBack = new VerifyCodeCallBack();
		boolean ret = SapiHelper.getInstance().getVerifyImg(mVerifyCodeCallBack,
				vcodeStr);
		if (ret) {
			// The spinner starts only if SapiHelper accepted the request, so a rejected request
			// leaves no spinner running.
			setupVerifyCodeLoading(true);
		}
	}

	@Override
	public void onFocusChange(View view, boolean isHasFocus) {
		// A clear button shows only while its field has focus and holds text. On focus loss the
		// phone button becomes INVISIBLE and the password button GONE.
		switch (view.getId()) {
		case R.id.phone:
			if (isHasFocus) {
				Editable e = mPhoneTxt.getEditableText();
				String phone = "";
				if (e != null) {
					phone = e.toString();
				}
				mClearPhoneBtn
						.setVisibility(phone.length() > 0 ? View.VISIBLE : View.GONE);
			} else {
				mClearPhoneBtn.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.password:
			if (isHasFocus) {
				Editable e = mPasswordTxt.getEditableText();
				String password = "";
				if (e != null) {
					password = e.toString();
				}
				mClearPasswordBtn.setVisibility(password.length() > 0 ? View.VISIBLE
						: View.GONE);
			} else {
				mClearPasswordBtn.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String password = "";
		String phone = "";
		// The changed field is found by the identity of its Editable. kickWhiteSpace runs first;
		// when it rewrites the field, setText triggers this method again with the cleaned text.
		if (s == mPasswordTxt.getEditableText()) {
			kickWhiteSpace(mPasswordTxt, s);
			if (s != null) {
				password = s.toString();
			}
			mClearPasswordBtn
					.setVisibility((mPasswordTxt.isFocused()
							&& password.trim().length() > 0 ? View.VISIBLE
							: View.GONE));
			checkBtnEnable();
		} else if (s == mVerifyCodeTxt.getEditableText()) {
			kickWhiteSpace(mVerifyCodeTxt, s);
			checkBtnEnable();
		} else if (s == mPhoneTxt.getEditableText()) {
			kickWhiteSpace(mPhoneTxt, s);
			if (s != null) {
				phone = s.toString();
			}
			mClearPhoneBtn
					.setVisibility((mPhoneTxt.isFocused() && phone.trim()
							.length() > 0) ? View.VISIBLE : View.GONE);
			checkBtnEnable();
		}
	}

	/**
	 * 去除空格
	 * 
	 * @param editText
	 * @param s
	 */
	private void kickWhiteSpace(EditText editText, Editable s) {
		String str = "";
		if (s != null) {
			str = s.toString();
		}
		// Only the ASCII space is removed, and the caret moves back one place. For example, "ab c"
		// with the caret at 3 becomes "abc" with the caret at 2; if the caret was at 0 or 1, it is
		// left where setText puts it.
		if (str.contains(" ")) {
			int index = editText.getSelectionStart();
			String ret = str.replace(" ", "");
			editText.setText(ret);
			if (index > 1) {
				editText.setSelection(Math.min(index - 1, ret.length()));
			}
		}
	}

	/**
	 * These overrides do nothing; this screen handles its asynchronous results through mHandler.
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
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so every
	 * UI change made from a callback runs there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg2 carries the result code and obj the payload that the posting callback received.
			switch (msg.what) {
			case MSG_REG_DATA_CHECK_CALL_BACK:
				handleRegDataCheckCallBack(msg.arg2, msg.obj);
				break;
				
			case MSG_VERIFYCODE_CALL_BACK:
				handleVerifyCodeCallBack(msg.arg2, msg.obj);
				break;
				
			case MSG_SMSCODE_CALL_BACK:
				handleSmsCodeCallBack(msg.arg2, msg.obj);
				break;
			default:
				break;
			}
		}

	};
}
