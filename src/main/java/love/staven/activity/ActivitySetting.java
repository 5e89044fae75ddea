/*
 * Builds the settings screen, a list of twelve rows plus a title back button, and sends each tap
 * to one place: another screen, a local help or about page shown in ActivityWebview, a market or
 * web link, the Umeng update check or feedback page, or a Sina Weibo follow flow. The follow flow
 * checks the stored sign-in flag and expiry. If both are good it asks for confirmation straight
 * away; otherwise it signs in first, and a successful sign-in opens the same dialog. Confirming
 * sends a follow request with the stored token, and the request's callbacks post toasts on the UI
 * thread. onActivityResult serves both the password screen and the Sina sign-in, so mSsoHandler
 * must outlive the sign-in call.
 */
package love.staven.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;

import love.staven.MainApp;
import love.staven.R;
import love.staven.method.SinaAuthDialogListener;
import love.staven.method.WeiboCallBack;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.utils.AccessControl;

/**
 * 设置界面
 * 
 */
public class ActivitySetting extends BaseActivity implements View.OnClickListener {

	/**
	 * Sized to match the twelve ids in moreIds. If an id is added there without growing this
	 * array, the loop in init goes out of bounds.
	 */
	private RelativeLayout[] relative_mores = new RelativeLayout[12];
	private int[] moreIds = new int[] { R.id.relative_more_password,
			R.id.relative_more_attaches, R.id.relative_more_setting,
			R.id.relative_more_update, R.id.relative_more_about,
			R.id.relative_more_notice, R.id.relative_more_help,
			R.id.relative_more_rank, R.id.relative_more_donate,
			R.id.relative_more_feedback, R.id.relative_more_all,
			R.id.relative_more_website, };

	/**
	 * 新浪微博客户端接口实例
	 */
	private Weibo mWeibo;
	/**
	 * Stays null until the notice row first starts a sign-in. It is kept as a field so
	 * onActivityResult can pass the sign-in result back to it.
	 */
	public SsoHandler mSsoHandler;

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initTitle() {
		Button btn_left = (Button) find(R.id.btn_left);
		TextView txt_title = (TextView) find(R.id.txt_title);
		txt_title.setText(R.string.title_more);
		btn_left.setOnClickListener(this);
	}

	@Override
	protected void init() {

		// Created once here and reused by every sign-in started from sinaWeiboAuth.
		mWeibo = Weibo
				.getInstance("YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback");
		// Index i pairs each id with its slot in relative_mores. Every row shares this activity as
		// listener, so onClick tells them apart by view id.
		for (int i = 0; i < moreIds.length; i++) {
			relative_mores[i] = (RelativeLayout) find(moreIds[i]);
			relative_mores[i].setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_more_password:
			/** 点击进入安全模块 */
			startActivity(new Intent(context, ActivityPsdSet.class));
			break;
		case R.id.relative_more_attaches:
			/** 点击进入附件模块 */
			if (AccessControl.canAccess(context, 2)) {
				goToAttachList();
			} else {
				AccessControl.goToEnterPassword(context, RequestCode.ACC_ATTACH_LIST);
			}
			break;
		case R.id.relative_more_setting:
			/** 点击进入系统设置 */
			startActivity(new Intent(context, ActivityMoreSwitcher.class));
			break;
		case R.id.relative_more_update:
			umengCheckUpdateInfo();
			break;
		case R.id.relative_more_about:
			Intent intentAbout = new Intent(context, ActivityWebview.class);
			intentAbout.putExtra("title_res_id", R.string.title_about);
			intentAbout.putExtra("web_url", "file:///android_asset/lt_about.html");
			startActivity(intentAbout);
			break;
		case R.id.relative_more_notice:
			// The stored expiry is parsed as epoch milliseconds and compared with the clock. For
			// example, an expiry of 1000 with a current time of 2000 fails the check and leads to
			// a new sign-in, even while the flag is still set.
			if (MainApp.key.getSinaWeiboFlag()
					&& System.currentTimeMillis() < Long.valueOf(MainApp.key
							.getSinaExpires())) {
				showWeiboFollowConfirmDialog();
			} else {
				sinaWeiboAuth();
			}
			break;
		case R.id.relative_more_help:
			Intent intentHelp = new Intent(context, ActivityWebview.class);
			intentHelp.putExtra("title_res_id", R.string.title_help);
			intentHelp.putExtra("web_url", "file:///android_asset/lt_help.html");
			startActivity(intentHelp);
			break;
		case R.id.relative_more_rank:
			openUrlAddress("market://details?id=love.staven");
			break;
		case R.id.relative_more_donate:
			showAdHelpDialog();
			break;
		case R.id.relative_more_feedback:
			FeedbackAgent agent = new FeedbackAgent(context);
			agent.startFeedbackActivity();
			break;
		case R.id.relative_more_all:
			openUrlAddress("market://search?q=pub:Staven.Mobile");
			break;
		case R.id.relative_more_website:
			openUrlAddress("http://www.staven.mobi");
			break;
		case R.id.btn_left:
			handleBackPress();
			break;
		default:
			break;
		}
	}

	/** 广告和捐助提示框 */
	private void showAdHelpDialog() {
		new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_title_ad)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(R.string.dialog_content_ad)
				.setPositiveButton(R.string.app_ok, null).create().show();
	}

	/** 新浪微博授权 */
	private void sinaWeiboAuth() {
		// A new handler is made for each sign-in and replaces the previous one, so
		// onActivityResult forwards results only to the latest.
		mSsoHandler = new SsoHandler(this, mWeibo);
		mSsoHandler.authorize(new SinaAuthDialogListener(context,
				new WeiboCallBack() {

					@Override
					public void onSuccess() {
						MobclickAgent.onEvent(context, "sinaAuthSucc");
						MainApp.toast(R.string.tips_auth_succ_sina);
						// The follow prompt opens right after sign-in, so the user does not have
						// to tap the row again.
						showWeiboFollowConfirmDialog();
					}

					@Override
					public void onError() {
						MainApp.toast(R.string.tips_auth_fail);
					}

				}));
	}

	/***
	 * 弹出"是否关注新浪微吧"对话窗口
	 */
	private void showWeiboFollowConfirmDialog() {
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.dialog_title_follow))
				.setMessage(getString(R.string.dialog_content_follow))
				.setPositiveButton(getString(R.string.app_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								followMeAtWeiboSina();
							}
						})
				.setNegativeButton(getString(R.string.app_cancel), null)
				.create().show();
	}

	/**
	 * 关注我，发送到新浪微吧
	 */
	private void followMeAtWeiboSina() {
		// The token is built from the stored token and expires-in value, not from the absolute
		// expiry time checked in onClick.
		Oauth2AccessToken accessToken = new Oauth2AccessToken(
				MainApp.key.getSinaToken(), MainApp.key.getSinaExpiresIn());
		FriendshipsAPI api = new FriendshipsAPI(accessToken);
		api.create(1866155394L, "爱情时间-Android", new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				// Each callback shows its toast through runOnUiThread, so it reaches the main
				// thread whatever thread the SDK calls back on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainApp.toast(R.string.tips_follow_fail);
					}
				});
			}

			@Override
			public void onError(final WeiboException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An error whose text contains "already followed" is shown as a success,
						// since the account is already followed.
						if (e.toString().contains("already followed")) {// 已经关注过
							MainApp.toast(R.string.tips_follow_succ);
						} else {
							MainApp.toast(R.string.tips_follow_fail);
						}
					}
				});
			}

			@Override
			public void onComplete(String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainApp.toast(R.string.tips_follow_succ);
					}
				});
			}

		});
	}

	/** 点击进入附件模块 */
	private void goToAttachList() {
		startActivity(new Intent(context, ActivityAttach.class));
	}

	/**
	 * 打开市场或网页
	 * 
	 * @param url
	 */
	private void openUrlAddress(String url) {
		// ACTION_VIEW lets the system choose the handler by URI scheme: the market app for market
		// links, a browser for web links.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * 检测版本更新
	 */
	private void umengCheckUpdateInfo() {
		UmengUpdateAgent.update(context);
		// Automatic popup is turned off, so the listener below decides whether to show the dialog
		// or a toast.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Statuses 0 to 3 each show a dialog or a toast and return. Any other status
				// returns without a message.
				switch (updateStatus) {
				case 0: // has update
					try {
						UmengUpdateAgent.showUpdateDialog(context, updateInfo);
						return;
					} catch (NullPointerException e) {
					}
					break;
				case 1: // has no update
					try {
						MainApp.toast(R.string.um_updat_new);
						return;
					} catch (NullPointerException e) {
					}
					break;
				case 2: // none wifi
					try {
						MainApp.toast(R.string.um_updat_nowifi);
						return;
					} catch (NullPointerException e) {
					}
					break;
				case 3: // time out
					try {
						MainApp.toast(R.string.um_updat_timeout);
						return;
					} catch (NullPointerException e) {
					}
					break;
				default:
					return;
				}
				// Reached only when the call in case 0 to 3 threw a NullPointerException and
				// control fell through to its break.
				System.out.println("check update failed .");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This checks the result code, not the request code. Any PSD_OK result opens the
		// attachment list, whichever request started the activity.
		if (resultCode == ResultCode.PSD_OK) {
			goToAttachList();
		}
		// The Sina sign-in of the notice row answers here, as on the other screens that sign in.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	/**
	 * Both the system back key and the title's left button end here and close the screen.
	 */
	private void handleBackPress() {
		this.finish();
	}
}
