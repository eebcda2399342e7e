/*
 * Hosts the app's main screen, which shows one of six fragments in a single content frame beside a
 * sliding menu, and runs the in-app upgrade flow. The first view number comes from the launching
 * intent and is shown by initMainView. Later, loadMainView stores a new number and bundle and
 * toggles the menu. When the menu closes, the close listener swaps in the matching fragment and
 * the closed listener tells it to show its content. An upgrade goes from a new-version intent to a
 * confirm dialog, then a download message for handleSubMessage, then a result message that
 * launches the installer and shuts the app down.
 */
package com.baidu.hi.blog.activity.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.hi.blog.R;
import com.baidu.hi.blog.activity.NewSlideMenuActivity;
import com.baidu.hi.blog.activity.fragment.FollowTagsFragment;
import com.baidu.hi.blog.activity.fragment.FriendsFragment;
import com.baidu.hi.blog.activity.fragment.HomeFragment;
import com.baidu.hi.blog.activity.fragment.MessageFragment;
import com.baidu.hi.blog.activity.fragment.PersonFragment;
import com.baidu.hi.blog.activity.fragment.SettingsFragment;
import com.baidu.hi.blog.config.Constant;
import com.baidu.hi.blog.log.Logger;
import com.baidu.hi.blog.utils.AppUpgrade;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.Date;

/**
 * View numbers 0 to 5 below pick the six fragments; any other number falls back to the home
 * fragment in every switch of this class.
 */
@SuppressLint ({"NewApi", "NewApi"})
public class HomeActivity extends NewSlideMenuActivity {
	public static final int HOME = 0; //首页
	public static final int PERSON = 1; //个人中心
	public static final int TAG = 2; //标签
	public static final int SETTINGS = 3; //设置
	public static final int FRIENDS = 4; //朋友
	public static final int MESSAGE = 5; //消息
	
	private int which = 0; //当前显示的视图编号，通过intent的"which"参数传入
	private int beforeWhich = -1; //记录上一次显示的视图编号，相同则不重新加载
	private ProgressDialog progress;
	private Bundle withBundle; //传递的参数
	
	// Each fragment is created on first use and then kept, so switching back to a view reuses the
	// same instance.
	private HomeFragment homeFragment; //主页
	private PersonFragment personFragment; //个人中心
	private FollowTagsFragment followTagFragment; //标签
	private SettingsFragment settingsFragment; //设置
	private FriendsFragment friendsFragment; //朋友
	private MessageFragment messageFragment; //消息
	
	// Returns the bundle from the last loadMainView call; the one-argument overload sets it to
	// null.
	public Bundle getBundle() {
		return withBundle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//通过intent传递要显示的视图编号
		which = getIntent().getIntExtra("which", HOME);
		
		// which is read from the intent before super.onCreate, so the field already holds the
		// requested view during the base class's setup; a missing extra gives HOME.
		super.onCreate(savedInstanceState);
		
		setSlidingActionBarEnabled(false);
		
		getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				// If the menu closes with no new choice since the last close, the fragment is not
				// replaced. beforeWhich starts at -1, so the first close runs the switch for any
				// view number 0 to 5.
				if (beforeWhich == which) {
					return ;
				}
				
				// The fragment is created here if needed, and the closed listener relies on this
				// because it calls showContent on the field with no null check.
				switch (which) {
				case HOME:
					if (homeFragment == null) {
						homeFragment = new HomeFragment();
					}
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, homeFragment).commit();
				break;
				
				case PERSON:
					if (personFragment == null) {
						personFragment = new PersonFragment();
					}
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, personFragment).commit();
				break;
				
				case TAG:
					if (followTagFragment == null) {
						followTagFragment = new FollowTagsFragment();
					}
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, followTagFragment).commit();
				break;
					
				case SETTINGS:
					if (settingsFragment == null) {
						settingsFragment = new SettingsFragment();
					}
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingsFragment).commit();
				break;
				
				case FRIENDS:
					if (friendsFragment == null) {
						friendsFragment = new FriendsFragment();
					}
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, friendsFragment).commit();
				break;
				
				case MESSAGE:
					if (messageFragment == null) {
						messageFragment = new MessageFragment();
					}
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, messageFragment).commit();
				break;

				default:
					if (homeFragment == null) {
						homeFragment = new HomeFragment();
					}
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, homeFragment).commit();
				break;
				}
			}
		});
		
		getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				if (beforeWhich == which) {
					return ;
				}
				//菜单关闭后，通知当前视图显示内容
				switch (which) {
				case HOME:
					homeFragment.showContent();
				break;
				
				case PERSON:
					personFragment.showContent();
				break;
			
				case TAG:
					followTagFragment.showContent();
				break;
					
				case SETTINGS:
					settingsFragment.showContent();
				break;
				
				case FRIENDS:
					friendsFragment.showContent();
				break;
				
				case MESSAGE:
					messageFragment.showContent();
				break;
					
				default:
					homeFragment.showContent();
				break;
				}
				
				// The view is recorded only after showContent runs, so a later close with the same
				// number is skipped by both listeners.
				beforeWhich = which;
			}
		});
	}
	
	
	@Override
	protected void initMainView() {
		// Shows the view number read in onCreate with no menu close involved. beforeWhich stays
		// -1, so the first later close replaces the fragment again and calls showContent.
		setContentView(R.layout.content_frame);
		
		switch (which) {
		case HOME:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, homeFragment).commit();
		break;
		
		case PERSON:
			if (personFragment == null) {
				personFragment = new PersonFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, personFragment).commit();
		break;
		
		case TAG:
			if (followTagFragment == null) {
				followTagFragment = new FollowTagsFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, followTagFragment).commit();
		break;
			
		case SETTINGS:
			if (settingsFragment == null) {
				settingsFragment = new SettingsFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingsFragment).commit();
		break;
		
		case FRIENDS:
			if (friendsFragment == null) {
				friendsFragment = new FriendsFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, friendsFragment).commit();
		break;
		
		case MESSAGE:
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, messageFragment).commit();
		break;

		default:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, homeFragment).commit();
		break;
		}
	}
	
	@Override
	public void loadMainView(int which, Bundle bundle) {
		// Only stores the choice; the fragment swap happens in the close listener once toggle
		// closes the menu. Until then getCurrent already reports the new number.
		this.which = which;
		this.withBundle = bundle;
		
		//隐藏SlidingMenu
		toggle();
	}
	
	public void loadMainView(int which) {
		loadMainView(which, null);
	}
	
	@Override
	public void handleImgMessage(Message msg) {
		//default do nothing
	}

	@Override
	public void handleMainMessage(Message msg) {
		//解析下载app下载完成信息
		if (msg.what == 200 && 
				msg.arg1 == 2005) {
			// The boolean set by handleSubMessage; this 200/2005 pair must match what that method
			// sends.
			boolean success = (Boolean)msg.obj;
			
			// progress is the spinner created when the user confirmed the download in doUpdateApp.
			progress.dismiss();
			if (success) {
				//launch install activity
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The installer is pointed at BaiduSpace.apk in the app's private files directory.
				File destFile = getFileStreamPath("BaiduSpace.apk");
				intent.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive");
				
				//更新应用修改时间
				app.getAppSettings().setLastUpdate(new Date().getTime() / 1000L);
				
				//启动安装activity
				startActivity(intent);
				
				//设置应用退出标志
				activityHelper.quitApp();
				
				// Order after a success: store lastUpdate in seconds (integer division, e.g.
				// 12,345 ms becomes 12), start the installer, mark the app not running, stop the
				// service, then finish.
				app.getAppSettings().setAppRunning(false);
				//注销服务
				stopService();
				
				//销毁当前activity
				finish();
			} else {
				// On a failed download only a toast is shown, and lastUpdate is left unchanged.
				Toast.makeText(this, R.string.download_apk_file_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void handleMessageIntent(Intent intent) {
		//解析新版本信息
		int gotCode = intent.getIntExtra("what", 0);
		// Intents whose what value differs from this constant are ignored.
		if (gotCode == Constant.SERVICE_NEW_VERSION_CODE) {
			String url = intent.getStringExtra("apk_url");
			Logger.d("url=" + url);
			
			if (url != null && url.startsWith("http://")) {
				//启动更新程序过程
				doUpdateApp(url);
			}
		}
	}
	
	public void doUpdateApp(final String apkUrl) {
		// Confirming starts the download. Cancelling still stores the current time in seconds as
		// lastUpdate, the same value written after a successful download.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("应用升级")
				.setMessage(R.string.app_update_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//启动后台任务进行更新
						progress = new ProgressDialog(HomeActivity.this);
						progress.setTitle("正在下载“百度空间”");
						progress.setMessage("请稍候...");
						progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progress.show();
						
						//发送下载到指定业务子线程中进行
						Message subMsg = activityHelper.getSubMessage(100);
						subMsg.arg1 = 1005;
						subMsg.obj = apkUrl;
						activityHelper.sendMessageToSub(subMsg);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.getAppSettings().setLastUpdate(new Date().getTime() / 1000L);
					}
				}).create();
		
		dialog.show();
	}
	
	@Override
	public void handleSubMessage(Message msg) {
		//处理下载APP操作
		if (msg.what == 100 && 
				msg.arg1 == 1005) {
			// The whole download runs inside this call before the reply is sent. The reply carries
			// the boolean result in obj under the 200/2005 pair that handleMainMessage expects.
			String url = (String)msg.obj;
			AppUpgrade appDownload = new AppUpgrade();
			boolean success = false;
			
			//下载APK文件
			success = appDownload.downloadFile(url);
			Logger.d("success=" + success);
			
			//发送给下载成功或不成功消息给父线程
			Message mainMsg = activityHelper.getMainMessage(200);
			mainMsg.arg1 = 2005;
			mainMsg.obj = success;
			
			activityHelper.sendMessageToMain(mainMsg);
		}
		
	}
	
	/*
	 * 按下返回按键
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//判断是否退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 4000 ms exit. For example, presses at 10,000 ms and 12,500
			// ms differ by 2,500, so the app quits. A second press at 15,000 ms differs by 5,000
			// and counts as a first press again.
			if (System.currentTimeMillis() - mExitTime > 4000) {
				//第一次按下后退键
				//如果SlideMenu已显示， 则只是隐藏SlidingMenu
				if (getSlidingMenu().isBehindShowing()) {
					// Closing the open menu uses up the press without setting mExitTime, so it
					// does not count toward the double press.
					toggle();
					
					return true;
				}
				
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				//第二次按下后退键
				app.getAppSettings().setAppRunning(false);
				stopService(); //取消服务
				
				// The push broadcast is sent only after stopService has been called.
				if (app.getAppSettings().getPushMessage()) {
					//开启推送消息时，广播通知启动消息接收
					Intent intent = new Intent(Constant.MESSAGE_RECEIVER_START_ACTION);
					sendBroadcast(intent);
				}
				
				activityHelper.quitApp();
				finish();
			}
			
			return true;
		}
		
		//如果按下menu
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggle(); //切换SlidingMenu
			
			return true;
		}
		
		// Keys other than back and menu return false, so this method leaves them unhandled.
		return false;
	}
	
	// Can return a number not yet on screen, because loadMainView updates which before the menu
	// has closed.
	public int getCurrent() {
		return which;
	}
}
