/*
 * Lets the user link or unlink Sina Weibo, Tencent Weibo and Renren accounts, and opens the share
 * and square screens. onCreateView binds the views. onActivityCreated then builds the Renren and
 * Weibo clients, routes every clickable view to onClick and paints each account icon from the
 * login state stored in MainApp.key. onClick either offers to revoke an existing login or starts
 * that provider's authorization, and its callbacks update the stored state and the icon. Tencent
 * results can also arrive through onActivityResult.
 */
package love.staven.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renren.api.connect.android.Renren;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import love.staven.MainApp;
import love.staven.R;
import love.staven.activity.ActivityShare;
import love.staven.activity.ActivitySquare;
import love.staven.method.DialogCallback;
import love.staven.method.SinaAuthDialogListener;
import love.staven.method.WeiboAuthHelper;
import love.staven.method.WeiboCallBack;
import love.staven.model.DialogInfo;
import love.staven.model.RequestCode;
import love.staven.utils.DialogHandler;
import love.staven.utils.Utils;

/**
 * 分享模块： 微博、人人
 **/
public class ShareFragment extends Fragment implements View.OnClickListener {

	/**
	 * The linear layouts are the click targets for each account; the matching image views only
	 * show its linked or unlinked icon.
	 */
	private LinearLayout linear_auth_sina, linear_auth_qq, linear_auth_renren;
	private Button btn_share_love, btn_share_square;
	private ImageView img_auth_sina, img_auth_qq, img_auth_renren;
	
	private Renren renrenAuth;
	private Weibo mWeibo;
	/**
	 * Kept in a field rather than a local so the handler created in onClick stays reachable after
	 * that method returns; being public, it can also be reached from outside this class.
	 */
	public SsoHandler mSsoHandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_home_share, container, false);
		btn_share_love = (Button) v.findViewById(R.id.btn_share_love);
		btn_share_square = (Button) v.findViewById(R.id.btn_share_square);
		img_auth_sina = (ImageView) v.findViewById(R.id.img_auth_sina);
		img_auth_qq = (ImageView) v.findViewById(R.id.img_auth_qq);
		img_auth_renren = (ImageView) v.findViewById(R.id.img_auth_renren);
		linear_auth_sina = (LinearLayout) v.findViewById(R.id.linear_auth_sina);
		linear_auth_qq = (LinearLayout) v.findViewById(R.id.linear_auth_qq);
		linear_auth_renren = (LinearLayout) v.findViewById(R.id.linear_auth_renren);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Both clients are built here, after the views exist, because onClick and onResume use
		// them without a null check.
		renrenAuth = new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID", getActivity());
		mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://sns.whalecloud.com/sina2/callback");		
		
		btn_share_love.setOnClickListener(this);
		btn_share_square.setOnClickListener(this);
		linear_auth_sina.setOnClickListener(this);
		linear_auth_qq.setOnClickListener(this);
		linear_auth_renren.setOnClickListener(this);
		
		// An account shows as linked only if its flag is set and its stored expiry, parsed as
		// milliseconds, is still later than now. For example, an expiry of 1000 with the clock at
		// 2000 paints the unlinked icon even though the flag is true.
		if(MainApp.key.getSinaWeiboFlag() && System.currentTimeMillis() < Long.valueOf(MainApp.key.getSinaExpires())) {
			img_auth_sina.setBackgroundResource(R.drawable.ico_sina_yes);
		} else {
			img_auth_sina.setBackgroundResource(R.drawable.ico_sina_no);
		}
		
		if (MainApp.key.getWeiboFlag() && System.currentTimeMillis() < Long.valueOf(MainApp.key.getExpires())) {
			img_auth_qq.setBackgroundResource(R.drawable.ico_qq_yes);
		} else {
			img_auth_qq.setBackgroundResource(R.drawable.ico_qq_no);
		}
		
		// Renren has no expiry check, so the stored flag alone decides the icon.
		if(MainApp.key.getRenrenAuthFlag() && (renrenAuth != null)){
			img_auth_renren.setBackgroundResource(R.drawable.ico_renren_yes);
		} else {
			img_auth_renren.setBackgroundResource(R.drawable.ico_renren_no);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_auth_sina:
			// The click branches on the stored flag, not on expiry, so an expired Sina login still
			// opens the revoke dialog, and the icon is set to linked while the dialog shows.
			if(MainApp.key.getSinaWeiboFlag()) {
				img_auth_sina.setBackgroundResource(R.drawable.ico_sina_yes);
				DialogHandler.showAlertDialog(getActivity(),
						new DialogInfo(getString(R.string.dialog_title_auth_cancel), 
						getString(R.string.dialog_content_auth_cancel_1) + getString(R.string.share_type_sina) + getString(R.string.dialog_content_auth_cancel_2), 
						getString(R.string.app_ok),
						null), new DialogCallback() {

							@Override
							public void onOK() {
								// Confirming clears the stored Sina credentials and resets the
								// icon; cancelling leaves both untouched.
								MainApp.key.removeSinaAuthInfo();
								img_auth_sina.setBackgroundResource(R.drawable.ico_sina_no);
							}

							@Override
							public void onCancel() {}
						});
			} else {
				// Not linked, so single sign-on starts; this callback only shows a toast and, on
				// success, paints the linked icon.
				mSsoHandler = new SsoHandler(getActivity(), mWeibo);
				mSsoHandler.authorize(new SinaAuthDialogListener(getActivity(), new WeiboCallBack() {

					@Override
					public void onSuccess() {
						MainApp.toast(R.string.tips_auth_succ_sina);
						img_auth_sina.setBackgroundResource(R.drawable.ico_sina_yes);
					}

					@Override
					public void onError() {
						MainApp.toast(R.string.tips_auth_fail);
					}
				}));
			}
			break;
		case R.id.linear_auth_qq:
			if(MainApp.key.getWeiboFlag()) {
				img_auth_qq.setBackgroundResource(R.drawable.ico_qq_yes);
				DialogHandler.showAlertDialog(getActivity(),
						new DialogInfo(getString(R.string.dialog_title_auth_cancel), 
						getString(R.string.dialog_content_auth_cancel_1) + getString(R.string.share_type_qq) + getString(R.string.dialog_content_auth_cancel_2), 
						getString(R.string.app_ok),
						null), new DialogCallback() {

							@Override
							public void onOK() {
								// Revoking Tencent clears both the app's stored info and the SDK's
								// shared persistence, which is where onActivityResult reads the
								// access token from.
								MainApp.key.removeAuthInfo();
								img_auth_qq.setBackgroundResource(R.drawable.ico_qq_no);
								Util.clearSharePersistent(getActivity());
							}

							@Override
							public void onCancel() {}
						});
			} else {
				// Success and failure go through the same helpers as onActivityResult, so both
				// paths give the same toast and icon.
				WeiboAuthHelper weiboHelper = new WeiboAuthHelper(getActivity());
				weiboHelper.authTencentWeibo(new WeiboCallBack() {

					@Override
					public void onSuccess() {
						tencentWeiboAuthSucc();
					}

					@Override
					public void onError() {
						tencentWeiboAuthFail();
					}
				});
			}
			break;
		case R.id.linear_auth_renren:
			if(MainApp.key.getRenrenAuthFlag()) {
				img_auth_renren.setBackgroundResource(R.drawable.ico_renren_yes);
				DialogHandler.showAlertDialog(getActivity(),
						new DialogInfo(getString(R.string.dialog_title_auth_cancel), 
						getString(R.string.dialog_content_auth_cancel_1) + getString(R.string.share_type_renren) + getString(R.string.dialog_content_auth_cancel_2), 
						getString(R.string.app_ok),
						null), new DialogCallback() {

							@Override
							public void onOK() {
								// Revoking Renren clears the stored info, resets the icon and logs
								// out the Renren client.
								MainApp.key.removeRenrenAuthInfo();
								img_auth_renren.setBackgroundResource(R.drawable.ico_renren_no);
								renrenAuth.logout(getActivity());
							}

							@Override
							public void onCancel() {}
						});
			} else {
				// The helper is built only to supply its renrenListener, which passes the outcome
				// to this callback. Success saves the flag here; failure changes nothing and shows
				// no message.
				renrenAuth.authorize(getActivity(), 
						new WeiboAuthHelper(getActivity(), new WeiboCallBack() {

							@Override
							public void onSuccess() {
								MainApp.key.saveRenrenAuthInfo();
								
								img_auth_renren.setBackgroundResource(R.drawable.ico_renren_yes);
							}

							@Override
							public void onError() {}
						}).renrenListener);
			}	
			break;
		case R.id.btn_share_love:
			startActivity(new Intent(getActivity(), ActivityShare.class));
			break;
		case R.id.btn_share_square:
			// Logs an analytics event before opening the square screen; the love button opens its
			// screen without one.
			MobclickAgent.onEvent(getActivity(), "openLoveSquare");
			startActivity(new Intent(getActivity(), ActivitySquare.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only QQ_AUTH results are handled; every other request code reaches only the superclass.
		if(requestCode == RequestCode.QQ_AUTH) {
			// Success is judged by the token the Tencent SDK stored, not by resultCode; an empty
			// or missing token counts as failure and nothing is saved.
			String token = Util.getSharePersistent(getActivity(), "ACCESS_TOKEN");
			if(Utils.isNull(token)) {
				tencentWeiboAuthFail();
				return;
			} else {
				MobclickAgent.onEvent(getActivity(), "qqAuthSucc");	
				tencentWeiboAuthSucc();
				WeiboAuthHelper.saveTencentWeiboAuthInfo(getActivity());
				return;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume and relies on renrenAuth having been created in onActivityCreated,
		// which the lifecycle calls first.
		renrenAuth.init(getActivity());
	}
	
	private void tencentWeiboAuthSucc() {
		MainApp.toast(R.string.auth_result_succ_qq);
		img_auth_qq.setBackgroundResource(R.drawable.ico_qq_yes);
	}
	
	/**
	 * A failure only shows a toast; the icon and the stored state stay as they were.
	 */
	private void tencentWeiboAuthFail() {
		MainApp.toast(R.string.auth_result_fail_qq);
	}
}
