package com.baidu.sapi2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.sapi2.model.FillUnameResponse;
import com.baidu.sapi2.model.LoginResponse;
import com.baidu.sapi2.model.PhoneRegResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Baidu account SDK (SAPI), a sign-in service that is not rebuilt here. Accounts
 * live in memory, seeded from sapi_accounts.json on the class path (stubs/data). It signs in by user
 * name, e-mail or phone with a password, registers a phone with an SMS code that it writes to the
 * Android log (tag "sapi") instead of sending it, and fills in a user name. Each sign-in opens a
 * session whose BDUSS getSession maps back to the account, for the blog server stand-in in the same
 * process. No captcha is ever asked for. Replies reach the callback on the main thread after the
 * call returns; cancelRequest drops those not yet delivered.
 */
public class SapiHelper {

	private static final String TAG = "sapi";
	private static final long SMS_CODE_LIFETIME = 10 * 60 * 1000;

	private static final SapiHelper instance = new SapiHelper();

	private static class Account {
		String uid, username, phone, email, password;
	}

	private static List<Account> accounts;
	private static final Map<String, Account> sessions = new HashMap<String, Account>();
	private static final Map<String, String> smsCodes = new HashMap<String, String>();
	private static final Map<String, Long> smsTimes = new HashMap<String, Long>();
	private static final Random random = new Random();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static SapiHelper getInstance() {
		return instance;
	}

	/**
	 * Environment, template, app id and sign key choose a server of the real SDK; the accounts here
	 * need no set-up.
	 */
	public void initial(Context context, int env, String tpl, String appId, String signKey) {
		Log.d(TAG, "initial env=" + env + " tpl=" + tpl);
	}

	public void destroy() {
		cancelRequest();
	}

	public void cancelRequest() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Codes: 0 (LoginResponse; no user name for an account that has none), 1 phone format, 120013 password format, 2 no such account, 4 wrong
	 * password.
	 */
	public boolean login(SapiCallBack callBack, boolean isPhone, String account, String password,
			String vcodeStr, String verifyCode) {
		if (!Utils.isValid(account) || !Utils.isValid(password)) {
			return false;
		}
		synchronized (SapiHelper.class) {
			Account found = isPhone ? find(account, null) : find(null, account);
			if (isPhone && !Utils.isValidPhone(account)) {
				reply(callBack, 1, null);
			} else if (!Utils.isValidPassword(password)) {
				reply(callBack, 120013, null);
			} else if (found == null) {
				reply(callBack, 2, null);
			} else if (!found.password.equals(password)) {
				reply(callBack, 4, null);
			} else {
				// an account made by phone and never named signs in with no user name
				LoginResponse session = newSession(found);
				session.mUsername = found.username;
				reply(callBack, 0, session);
			}
		}
		return true;
	}

	/**
	 * No captcha is ever issued, so there is no image to send: the request is refused.
	 */
	public boolean getVerifyImg(SapiCallBack callBack, String vcodeStr) {
		return false;
	}

	/**
	 * Codes: 0, 130019 phone format, 110013 password format, 130020 phone already registered.
	 */
	public boolean regDataCheck(SapiCallBack callBack, String phone, String username, String password) {
		synchronized (SapiHelper.class) {
			int code = checkPhone(phone);
			reply(callBack, code == 0 && !Utils.isValidPassword(password) ? 110013 : code, null);
		}
		return true;
	}

	public boolean getSmsCode(SapiCallBack callBack, String phone, String vcodeStr, String verifyCode) {
		return getSmsCode(callBack, phone);
	}

	/**
	 * Writes a new 6-digit code for the phone to the log. Codes: 0, 130019, 130020.
	 */
	public boolean getSmsCode(SapiCallBack callBack, String phone) {
		synchronized (SapiHelper.class) {
			int code = checkPhone(phone);
			if (code == 0) {
				String smsCode = String.format("%06d", random.nextInt(1000000));
				smsCodes.put(phone, smsCode);
				smsTimes.put(phone, System.currentTimeMillis());
				Log.i(TAG, "SMS code for " + phone + ": " + smsCode);
			}
			reply(callBack, code, null);
		}
		return true;
	}

	/**
	 * Codes: 0 (PhoneRegResponse, the account signed in), 130019, 130020, 130004 no code or code
	 * expired, 130003 wrong code.
	 */
	public boolean phoneReg(SapiCallBack callBack, String phone, String smsCode, String username, String password) {
		synchronized (SapiHelper.class) {
			Long sent = smsTimes.get(phone);
			int code = checkPhone(phone);
			if (code != 0) {
				reply(callBack, code, null);
			} else if (sent == null || System.currentTimeMillis() - sent > SMS_CODE_LIFETIME) {
				reply(callBack, 130004, null);
			} else if (!smsCodes.get(phone).equals(smsCode)) {
				reply(callBack, 130003, null);
			} else {
				smsCodes.remove(phone);
				smsTimes.remove(phone);
				Account account = new Account();
				long uid = 0;
				for (Account other : accounts()) {
					uid = Math.max(uid, Long.parseLong(other.uid));
				}
				account.uid = String.valueOf(uid + 1);
				account.phone = phone;
				account.password = password;
				account.username = Utils.isValid(username) ? username : null;
				accounts().add(account);
				LoginResponse session = newSession(account);
				PhoneRegResponse response = new PhoneRegResponse();
				response.mBduss = session.mBduss;
				response.mPtoken = session.mPtoken;
				response.mStoken = session.mStoken;
				reply(callBack, 0, response);
			}
		}
		return true;
	}

	/**
	 * Codes: 0 (FillUnameResponse), 160107 unknown session, 160104 the account has a user name,
	 * 160110 user name format, 160105 user name taken.
	 */
	public boolean fillUname(SapiCallBack callBack, String bduss, String ptoken, String username) {
		synchronized (SapiHelper.class) {
			Account account = bduss == null ? null : sessions.get(bduss);
			if (account == null) {
				reply(callBack, 160107, null);
			} else if (account.username != null) {
				reply(callBack, 160104, null);
			} else if (!Utils.isValidUsername(username)) {
				reply(callBack, 160110, null);
			} else if (find(null, username) != null) {
				reply(callBack, 160105, null);
			} else {
				account.username = username;
				LoginResponse session = getSession(bduss);
				FillUnameResponse response = new FillUnameResponse();
				response.mBduss = session.mBduss;
				response.mPtoken = session.mPtoken;
				response.mStoken = session.mStoken;
				reply(callBack, 0, response);
			}
		}
		return true;
	}

	/**
	 * The account of a session, for the blog server stand-in: mUid, mUsername (the phone for an
	 * account without a user name), mEmail and the session's tokens; null for an unknown BDUSS.
	 */
	public static synchronized LoginResponse getSession(String bduss) {
		Account account = sessions.get(bduss);
		if (account == null) {
			return null;
		}
		LoginResponse response = new LoginResponse();
		response.mUid = account.uid;
		response.mUsername = account.username != null ? account.username : account.phone;
		response.mEmail = account.email;
		response.mBduss = bduss;
		response.mPtoken = "ptoken-" + bduss;
		response.mStoken = "stoken-" + bduss;
		return response;
	}

	private static LoginResponse newSession(Account account) {
		String bduss = UUID.randomUUID().toString().replace("-", "");
		sessions.put(bduss, account);
		return getSession(bduss);
	}

	private static int checkPhone(String phone) {
		if (!Utils.isValidPhone(phone)) {
			return 130019;
		}
		return find(phone, null) != null ? 130020 : 0;
	}

	/**
	 * By phone, or by user name or e-mail.
	 */
	private static Account find(String phone, String name) {
		for (Account account : accounts()) {
			if (phone != null ? phone.equals(account.phone)
					: name.equals(account.username) || name.equals(account.email)) {
				return account;
			}
		}
		return null;
	}

	private static List<Account> accounts() {
		if (accounts == null) {
			accounts = new ArrayList<Account>();
			try {
				InputStream in = SapiHelper.class.getResourceAsStream("/sapi_accounts.json");
				String text = new Scanner(in, "utf-8").useDelimiter("\\A").next();
				in.close();
				JSONArray list = new JSONObject(text).getJSONArray("accounts");
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					Account account = new Account();
					account.uid = item.getString("uid");
					account.username = item.optString("username", null);
					account.phone = item.optString("phone", null);
					account.email = item.optString("email", null);
					account.password = item.getString("password");
					accounts.add(account);
				}
			} catch (IOException e) {
				Log.e(TAG, "accounts not loaded", e);
			} catch (JSONException e) {
				Log.e(TAG, "accounts not loaded", e);
			}
		}
		return accounts;
	}

	private void reply(final SapiCallBack callBack, final int code, final Object obj) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onEvent(code, obj);
			}
		});
	}
}
