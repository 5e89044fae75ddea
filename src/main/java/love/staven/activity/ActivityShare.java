/*
 * Builds the share screen: a text box with a 140-character counter, a preview image, and toggles
 * for Sina Weibo, Tencent Weibo and Renren. init reads the intent and the stored account data,
 * fills the default text, and preselects each platform whose saved authorization is usable. The
 * preview is either an attached file or a generated card, which InitShareImgTask draws in the
 * background and caches by a hash of its inputs. On send, onClick posts the same text, plus the
 * image if there is one, to each selected platform. Every SDK callback turns its result into a
 * message for handleWeiboResult, which counts successes and failures on the main thread and closes
 * the screen only when all requests succeed.
 */
package love.staven.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.photos.PhotoUploadRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadResponseBean;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import love.staven.MainApp;
import love.staven.R;
import love.staven.method.DialogCallback;
import love.staven.method.HandleTime;
import love.staven.method.SinaAuthDialogListener;
import love.staven.method.WeiboAuthHelper;
import love.staven.method.WeiboCallBack;
import love.staven.model.DialogInfo;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.network.NetMgr;
import love.staven.utils.CanvasUtils;
import love.staven.utils.Constant;
import love.staven.utils.DialogHandler;
import love.staven.utils.ImageUtils;
import love.staven.utils.Utils;

public class ActivityShare extends BaseActivity implements View.OnClickListener {

	private ImageView img_share_preview;
	private ImageView img_click_tips;
	private ProgressBar progress_bar;
	private EditText edit_share_content;
	private Button btn_share_clear;

	private ImageView img_auth_sina;
	private ImageView img_auth_qq;
	private ImageView img_auth_renren;
	private LinearLayout linear_auth_sina;
	private LinearLayout linear_auth_qq;
	private LinearLayout linear_auth_renren;
	private RelativeLayout relative_img_preview;
	
	/**
	 * Path of the image to post. An empty value means a text-only share, and each share method
	 * checks for it before choosing an upload call or a status call.
	 */
	private String img_file_path = "";
	private boolean is_attach = false;
	private ArrayList<String> shareImgPreviewInfo;	//用来保存图片上显示的各个元素
	/**
	 * Hash of the current preview inputs, computed in initSharePreviewImage and stored by
	 * InitShareImgTask once a card has been generated from those inputs.
	 */
	private int hashNow;
	
	private String content = "";
	private String blank = "";

	private Weibo mWeibo;
	private SsoHandler mSsoHandler;
	private Renren renrenAuth;
	
	/**
	 * Per-send bookkeeping, reset on each send click: number is the count of selected platforms,
	 * and the two counters are compared against it after every result message.
	 */
	private int number = 0;
	private int succ_count = 0;
	private int fail_count = 0;
	/**
	 * Platform selection flags, indexed 0 for Sina, 1 for Tencent and 2 for Renren; the toggles,
	 * the auth callbacks and the result handler all read and write them.
	 */
	private boolean[] is_share = new boolean[3];
	private ProgressDialog pDialog;
	
	/** 分享到各平台后的提示 **/
	private static final int MSG_WEIBO_SINA_SUCC = 1;
	private static final int MSG_WEIBO_SINA_FAIL = 2;
	/**
	 * The codes run 1 to 6. For example, QQ_SUCC is 1 + 2 = 3 and RENREN_FAIL is 1 + 5 = 6, so no
	 * two outcomes share a code in the handler switch.
	 */
	private static final int MSG_WEIBO_QQ_SUCC = MSG_WEIBO_SINA_SUCC + 2;
	private static final int MSG_WEIBO_QQ_FAIL = MSG_WEIBO_SINA_SUCC + 3;
	private static final int MSG_WEIBO_RENREN_SUCC = MSG_WEIBO_SINA_SUCC + 4;
	private static final int MSG_WEIBO_RENREN_FAIL = MSG_WEIBO_SINA_SUCC + 5;

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_share;
	}

	@Override
	protected void initTitle() {
		Button btn_left = (Button) find(R.id.btn_left);
		Button btn_right = (Button) find(R.id.btn_right);
		TextView txt_title = (TextView) find(R.id.txt_title);
		txt_title.setText(R.string.title_share);
		btn_left.setOnClickListener(this);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.selector_title_send);
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// 允许在主线程中进行网络操作
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			// permitAll lifts the main-thread StrictMode checks, so SDK calls that do network work
			// on this thread do not throw.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// With attach_share set, the caller supplies a ready image path and the generated preview
		// card is never used.
		is_attach = getIntent().getBooleanExtra("attach_share", false);
		if (is_attach) {
			img_file_path = getIntent().getStringExtra("attach_path");
		} else {
			img_file_path = "";
		}

		btn_share_clear = (Button) find(R.id.btn_share_clear);
		edit_share_content = (EditText) find(R.id.edit_share_content);
		relative_img_preview = (RelativeLayout) find(R.id.relative_img_preview);
		img_share_preview = (ImageView) find(R.id.img_share_preview);
		img_click_tips = (ImageView) find(R.id.img_click_tips);
		progress_bar = (ProgressBar) find(R.id.progress_bar);

		img_auth_sina = (ImageView) find(R.id.img_auth_sina);
		img_auth_qq = (ImageView) find(R.id.img_auth_qq);
		img_auth_renren = (ImageView) find(R.id.img_auth_renren);
		linear_auth_sina = (LinearLayout) find(R.id.linear_auth_sina);
		linear_auth_qq = (LinearLayout) find(R.id.linear_auth_qq);
		linear_auth_renren = (LinearLayout) find(R.id.linear_auth_renren);
		
		renrenAuth = new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY", "YOUR_RENREN_APP_ID", ActivityShare.this);
		mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://sns.whalecloud.com/sina2/callback");

		/** 如果没有名字就不显示这个默认内容 **/
		String p_one = MainApp.user.getFirstName();
		String p_two = MainApp.user.getSecondName();
		// The default text needs both names. If either one is missing, the box starts empty.
		if (!Utils.isNull(p_one) && !Utils.isNull(p_two)) {
			content = HandleTime.getDefaultInfo(context);
		} else {
			content = "";
		}

		/** 输入框的长度变化显示的监听器 **/
		edit_share_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String mText = edit_share_content.getText().toString();
				int len = mText.length();
				// 超过 140 字符串，变换颜色并提示警告
				if (len <= 140) {
					// Example: 100 characters shows 40 in white, while 150 characters shows 10 in
					// red, the number over the limit.
					len = 140 - len;
					btn_share_clear.setTextColor(Color.WHITE);
				} else {
					len = len - 140;
					btn_share_clear.setTextColor(Color.RED);
				}
				btn_share_clear.setText(String.valueOf(len));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The text is set after the watcher is attached, so onTextChanged fires once and the
		// counter shows the right value from the start.
		edit_share_content.setText(content);
		if (is_attach) {
			img_click_tips.setVisibility(View.GONE);
			img_share_preview.setImageBitmap(ImageUtils.getThumbBitmap(img_file_path));
		} else {
			initSharePreviewImage();
		}
		btn_share_clear.setOnClickListener(this);
		relative_img_preview.setOnClickListener(this);
		linear_auth_sina.setOnClickListener(this);
		linear_auth_qq.setOnClickListener(this);
		linear_auth_renren.setOnClickListener(this);

		// Sina is preselected only when its flag is set and the stored expiry, read as epoch
		// milliseconds, is still ahead of the current time.
		if (MainApp.key.getSinaWeiboFlag() && System.currentTimeMillis() < Long.valueOf(MainApp.key.getSinaExpires())) {
			img_auth_sina.setBackgroundResource(R.drawable.ico_sina_yes);
			is_share[0] = true;
		} else {
			img_auth_sina.setBackgroundResource(R.drawable.ico_sina_no);
			is_share[0] = false;
		}
		
		if (MainApp.key.getWeiboFlag() && System.currentTimeMillis() < Long.valueOf(MainApp.key.getExpires())) {
			img_auth_qq.setBackgroundResource(R.drawable.ico_qq_yes);
			is_share[1] = true;
		} else {
			img_auth_qq.setBackgroundResource(R.drawable.ico_qq_no);
			is_share[1] = false;
		}
		
		// Renren has no expiry check here, only the saved auth flag.
		if (MainApp.key.getRenrenAuthFlag() && renrenAuth != null) {
			img_auth_renren.setBackgroundResource(R.drawable.ico_renren_yes);
			is_share[2] = true;
		} else {
			img_auth_renren.setBackgroundResource(R.drawable.ico_renren_no);
			is_share[2] = false;
		}
	}

	/** 通过图片上需要显示的内容的集合的hash值是否发生变化，判断是否需要重新生成预览图 **/
	private void initSharePreviewImage() {
		String photo_path = MainApp.key.getAlbumPhotoLocal();
		String two_name = MainApp.user.getFirstName() + " ♥ " + MainApp.user.getSecondName();
		String avatar_a_path = MainApp.key.getAvatarManLocal();
		String avatar_b_path = MainApp.key.getAvatarWomanLocal();
		// Day count since the stored date, with the day suffix; it is one of the card's drawn
		// texts, so a new day changes the hash and forces a new card.
		String timeLove = Utils.computeTimeBefore(108, MainApp.user.getYear(),
				MainApp.user.getMonth(), MainApp.user.getDay(), System.currentTimeMillis())
			+ context.getString(R.string.time_day);
		
		shareImgPreviewInfo = new ArrayList<String>();
		shareImgPreviewInfo.add(photo_path);
		shareImgPreviewInfo.add(two_name);
		shareImgPreviewInfo.add(avatar_a_path);
		shareImgPreviewInfo.add(avatar_b_path);
		shareImgPreviewInfo.add(timeLove);

		// The hash is taken from the list's string form, so any change in the photo path, the
		// names, the avatar paths or the day text yields a different value in most cases.
		hashNow = shareImgPreviewInfo.toString().hashCode();
		int hashSaved = MainApp.key.getShareImageInfoHash();
		img_file_path = MainApp.key.getShareImagePath();
		File file = new File(img_file_path);
		// The cached card is reused only if the inputs hash matches and the saved file is still on
		// disk; otherwise the tap hint shows and the path is cleared, so a send before generation
		// goes out as text only.
		if (hashNow == hashSaved && !Utils.isNull(img_file_path) && file.exists()) {
			img_click_tips.setVisibility(View.GONE);
			img_share_preview.setImageBitmap(ImageUtils.getThumbBitmap(img_file_path));
			MainApp.key.saveShareImageInfoHash(hashNow);
		} else {
			img_click_tips.setVisibility(View.VISIBLE);
			img_file_path = "";
		}
	}
	
	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped, which keeps a double tap on send from posting twice.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		Utils.autoCloseKeyboard(this, v);
		switch (v.getId()) {
		case R.id.btn_left:
			handleBackPress();
			break;
		case R.id.btn_share_clear:
			showClearAlert();
			break;
		case R.id.linear_auth_sina:
			// Tapping a selected platform only deselects it. Selecting it either starts
			// authorization or, when a saved flag exists, selects it at once.
			if (is_share[0]) {	//不分享
				img_auth_sina.setBackgroundResource(R.drawable.ico_sina_no);
				is_share[0] = false;
			} else {	//分享
				if (!MainApp.key.getSinaWeiboFlag()) {
					mSsoHandler = new SsoHandler(ActivityShare.this, mWeibo);
					// Authorization is asynchronous, so is_share[0] becomes true only in
					// onSuccess; the SSO result comes back through onActivityResult.
					mSsoHandler.authorize(new SinaAuthDialogListener(context, new WeiboCallBack() {
						@Override
						public void onSuccess() {
							MainApp.toast(R.string.tips_auth_succ_sina);
							img_auth_sina.setBackgroundResource(R.drawable.ico_sina_yes);
							is_share[0] = true;
						}
						@Override
						public void onError() {
							MainApp.toast(R.string.tips_auth_fail);
							is_share[0] = false;
						}
					}));
				} else {
					img_auth_sina.setBackgroundResource(R.drawable.ico_sina_yes);
					is_share[0] = true;
				}
			}
			break;
		case R.id.linear_auth_qq:
			if (is_share[1]) {	//不分享
				img_auth_qq.setBackgroundResource(R.drawable.ico_qq_no);
				is_share[1] = false;
			} else {	//分享
				if (!MainApp.key.getWeiboFlag()) {
					WeiboAuthHelper weiboHelper = new WeiboAuthHelper(context);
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
				} else {
					img_auth_qq.setBackgroundResource(R.drawable.ico_qq_yes);
					is_share[1] = true;
				}
			}
			break;
		case R.id.linear_auth_renren:
			if (is_share[2]) {	//不分享
				img_auth_renren.setBackgroundResource(R.drawable.ico_renren_no);
				is_share[2] = false;
			} else {	//分享
				if (!MainApp.key.getRenrenAuthFlag()) {
					doRenrenAuth();
				} else {
					img_auth_renren.setBackgroundResource(R.drawable.ico_renren_yes);
					is_share[2] = true;
				}
			}
			break;
		case R.id.relative_img_preview:
			// The hint is visible only when no usable card exists, and init always sets its
			// visibility, so the task runs only after initSharePreviewImage has filled
			// shareImgPreviewInfo. Otherwise the tap opens the current image full screen.
			if (img_click_tips.getVisibility() == View.VISIBLE) {
				InitShareImgTask task = new InitShareImgTask();
				task.execute();
			} else {
				Intent intent = new Intent(context, ImagePreviewActivity.class);
				intent.putExtra("image_path", img_file_path);
				intent.putExtra("is_share", true);
				startActivity(intent);
			}
			break;
		case R.id.btn_right:
			if (!NetMgr.isNetOK(context)) {
				MainApp.toast(R.string.tips_no_network);
				break;
			}
			// The posted text is a fixed tag, then this per-send blank string, then the user's
			// text.
			blank = Utils.getRandomBlank();
			pDialog = ProgressDialog.show(context, "", context.getString(R.string.tips_sharing));
			content = "#爱情时间V4.0#" + blank + edit_share_content.getText().toString();
			succ_count = 0;
			fail_count = 0;
			number = 0;
			
			// The selected platforms are counted first, so that number is fixed before any result
			// message can arrive and be compared with it.
			for (int i = 0; i < is_share.length; i++) {
				if (is_share[i]) {
					number++;
				}
			}
			MobclickAgent.onEvent(context, "shareLoveTime");
			// With nothing selected, all three flags are false, so after this toast no request is
			// sent.
			if (number == 0) {
				MainApp.toast(R.string.share_tips_choose);
				pDialog.dismiss();
			}
			
			// Each selected platform is sent independently; their results arrive in any order
			// through handleWeiboResult.
			if (is_share[0]) {
				sharePicThroughSina();
			}
			if (is_share[1]) {
				sharePicThroughQQ();
			}
			if (is_share[2]) {
				sharePicThroughRenren();
			}

			break;
		}
	}
	
	/** 腾讯微博授权成功 **/
	private void tencentWeiboAuthSucc() {
		MainApp.toast(R.string.auth_result_succ_qq);
		img_auth_qq.setBackgroundResource(R.drawable.ico_qq_yes);
		is_share[1] = true;
	}
	
	/** 腾讯微博授权失败 **/
	private void tencentWeiboAuthFail() {
		MainApp.toast(R.string.auth_result_fail_qq);
		is_share[1] = false;
	}
	
	private void showClearAlert() {
		DialogHandler.showAlertDialog(context, new DialogInfo(getString(R.string.tips_title),
				getString(R.string.tips_clear_text), null, null), new DialogCallback() {
			@Override
			public void onOK() {
				edit_share_content.setText("");
			}
			@Override
			public void onCancel() {}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ_AUTH carries the Tencent auth result. A stored ACCESS_TOKEN is the only success
		// signal checked.
		if (requestCode == RequestCode.QQ_AUTH) {
			if (Utils.isNull(Util.getSharePersistent(context, "ACCESS_TOKEN"))) {	//取消授权
				tencentWeiboAuthFail();
			} else {	//授权成功
				MobclickAgent.onEvent(context, "qqAuthSucc");
				tencentWeiboAuthSucc();
				WeiboAuthHelper.saveTencentWeiboAuthInfo(context);
			}
		}
		// The Sina SSO flow finishes through this callback. It is forwarded only after a Sina
		// authorization was started, because mSsoHandler stays null until then.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		handleBackPress();
	}
	
	private void handleBackPress() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Renren is re-initialized with this activity on every resume, including the return from
		// its authorization screen.
		renrenAuth.init(this);
	}
	
	private void doRenrenAuth() {
		// The helper wraps the callback and exposes a listener in the Renren SDK's form. On
		// success the auth info is saved, so the next visit finds the flag set.
		renrenAuth.authorize(this, new WeiboAuthHelper(context, new WeiboCallBack() {
			@Override
			public void onSuccess() {
				MainApp.key.saveRenrenAuthInfo();
				img_auth_renren.setBackgroundResource(R.drawable.ico_renren_yes);
				is_share[2] = true;
			}
			@Override
			public void onError() {
				is_share[2] = false;
			}
		}).renrenListener);
	}
	
	/***************微博分享需要用到的sdk内部的结果处理回调接口*********************/
	
	private void sharePicThroughSina() {
		// The token and expiry come from stored values; the location is attached as latitude and
		// longitude strings.
		Oauth2AccessToken accessToken = new Oauth2AccessToken(MainApp.key.getSinaToken(),
				MainApp.key.getSinaExpiresIn());
		StatusesAPI api = new StatusesAPI(accessToken);
		String lat = String.valueOf(MainApp.key.getLocLat());
		String lon = String.valueOf(MainApp.key.getLocLon());
		// update posts text only, while upload also posts the image file.
		if (TextUtils.isEmpty(img_file_path)) {
			api.update(content, lat, lon, sinaListener);
		} else {
			api.upload(content, img_file_path, lat, lon, sinaListener);
		}
	}

	/**
	 * All three outcomes become messages, so the counters and views are changed only on the thread
	 * that owns handleWeiboResult. Both error kinds map to the same failure code.
	 */
	private RequestListener sinaListener = new RequestListener() {

		@Override
		public void onIOException(IOException e) {
			Message msg = new Message();
			msg.what = MSG_WEIBO_SINA_FAIL;
			handleWeiboResult.sendMessage(msg);
		}

		@Override
		public void onError(WeiboException e) {
			Message msg = new Message();
			msg.what = MSG_WEIBO_SINA_FAIL;
			handleWeiboResult.sendMessage(msg);
		}

		@Override
		public void onComplete(String response) {
			Message msg = new Message();
			msg.what = MSG_WEIBO_SINA_SUCC;
			handleWeiboResult.sendMessage(msg);
		}
	};

	private void sharePicThroughQQ() {
		AccountModel account = new AccountModel(MainApp.key.getToken());
		WeiboAPI api = new WeiboAPI(account);
		// The Tencent path checks whether the file exists, not whether the path string is empty,
		// so a path to a deleted file falls back to a text post.
		File pic = new File(img_file_path);
		if (pic.exists()) {
			// The image is decoded into a Bitmap because addPic takes a bitmap rather than a path.
			Bitmap bitmap = BitmapFactory.decodeFile(img_file_path);
			api.addPic(context, content, "json", Double.valueOf(MainApp.key.getLocLon()),
					Double.valueOf(MainApp.key.getLocLat()), bitmap, 0, 0,
					new HttpCallback() {
						@Override
						public void onResult(Object model) {
							// The result is cast to ModelResult, and its isSuccess flag alone
							// decides between the success and failure codes.
							ModelResult result = (ModelResult) model;
							Message msg = new Message();
							if (result.isSuccess()) {
								msg.what = MSG_WEIBO_QQ_SUCC;
							} else {
								msg.what = MSG_WEIBO_QQ_FAIL;
							}
							handleWeiboResult.sendMessage(msg);
						}
					}, null, 4);
		} else {
			api.addWeibo(context, content, "json", Double.valueOf(MainApp.key.getLocLon()),
					Double.valueOf(MainApp.key.getLocLat()), 0, 0,
					new HttpCallback() {
						@Override
						public void onResult(Object model) {
							ModelResult result = (ModelResult) model;
							Message msg = new Message();
							if (result.isSuccess()) {
								msg.what = MSG_WEIBO_QQ_SUCC;
							} else {
								msg.what = MSG_WEIBO_QQ_FAIL;
							}
							handleWeiboResult.sendMessage(msg);
						}
					}, null, 4);
		}
	}
	
	private void sharePicThroughRenren() {
		// If no Renren instance exists, authorization starts instead, and no result message is
		// sent for this attempt.
		if (renrenAuth != null) {
			AsyncRenren asyncRenren = new AsyncRenren(renrenAuth);
			// Like Sina, Renren picks between a status post and a photo upload by whether the path
			// is empty.
			if (TextUtils.isEmpty(img_file_path)) {
				StatusSetRequestParam statusParams = new StatusSetRequestParam(content);
				AbstractRequestListener<StatusSetResponseBean> statusListener = new AbstractRequestListener<StatusSetResponseBean>() {

					@Override
					public void onRenrenError(RenrenError error) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_RENREN_FAIL;
						handleWeiboResult.sendMessage(msg);
					}

					@Override
					public void onFault(Throwable t) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_RENREN_FAIL;
						handleWeiboResult.sendMessage(msg);
					}

					@Override
					public void onComplete(StatusSetResponseBean bean) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_RENREN_SUCC;
						handleWeiboResult.sendMessage(msg);
					}
				};
				asyncRenren.publishStatus(statusParams, statusListener, true);
			} else {
				// 图片上传
				PhotoUploadRequestParam photoParams = new PhotoUploadRequestParam(new File(img_file_path), content);
				AbstractRequestListener<PhotoUploadResponseBean> uploadListener = new AbstractRequestListener<PhotoUploadResponseBean>() {

					@Override
					public void onRenrenError(RenrenError error) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_RENREN_FAIL;
						handleWeiboResult.sendMessage(msg);
					}

					@Override
					public void onFault(Throwable t) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_RENREN_FAIL;
						handleWeiboResult.sendMessage(msg);
					}

					@Override
					public void onComplete(PhotoUploadResponseBean bean) {
						Message msg = new Message();
						msg.what = MSG_WEIBO_RENREN_SUCC;
						handleWeiboResult.sendMessage(msg);
					}
				};
				asyncRenren.publishPhoto(photoParams, uploadListener);
			}
		} else {
			doRenrenAuth();
		}
	}

	/**
	 * Created as the activity is built, so messages are handled on the main thread, where toasts,
	 * the dialog and the icons can be changed.
	 */
	private Handler handleWeiboResult = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_WEIBO_SINA_SUCC:
				MobclickAgent.onEvent(context, "shareLoveTimeSucc");
				MainApp.toast(R.string.share_send_succ_sina);
				pDialog.dismiss();
				// A platform that succeeded is deselected, so pressing send again after a partial
				// failure retries only the rest.
				img_auth_sina.setBackgroundResource(R.drawable.ico_sina_no);
				is_share[0] = false;
				succ_count++;
				break;
			case MSG_WEIBO_SINA_FAIL:
				MainApp.toast(R.string.share_send_fail_sina);
				pDialog.dismiss();
				fail_count++;
				break;
			case MSG_WEIBO_QQ_SUCC:
				MobclickAgent.onEvent(context, "shareLoveTimeSucc");
				MainApp.toast(R.string.share_send_succ_qq);
				pDialog.dismiss();
				img_auth_qq.setBackgroundResource(R.drawable.ico_qq_no);
				is_share[1] = false;
				succ_count++;
				break;
			case MSG_WEIBO_QQ_FAIL:
				MainApp.toast(R.string.share_send_fail_qq);
				pDialog.dismiss();
				fail_count++;
				break;
			case MSG_WEIBO_RENREN_SUCC:
				MobclickAgent.onEvent(context, "shareLoveTimeSucc");
				MainApp.toast(R.string.share_send_succ_renren);
				pDialog.dismiss();
				img_auth_renren.setBackgroundResource(R.drawable.ico_renren_no);
				is_share[2] = false;
				succ_count++;
				break;
			case MSG_WEIBO_RENREN_FAIL:
				MainApp.toast(R.string.share_send_fail_renren);
				pDialog.dismiss();
				fail_count++;
				break;
			}
			// Checked after every message. Example with number 3 and results succ, fail, succ:
			// after the second message fail_count is 1, below 3, so the partial-failure toast
			// shows. After the third, succ_count is 2, not 3, so the screen stays open and the
			// partial toast shows again. Only when every request succeeds does the caller receive
			// SHAREED and the screen finish.
			if (succ_count == number) {
				MainApp.toast(R.string.share_tips_succ_all);
				setResult(ResultCode.SHAREED);
				finish();
			}
			if (fail_count > 0 && fail_count < number) {
				MainApp.toast(R.string.share_tips_fail_little);
			} else if (fail_count == number) {
				MainApp.toast(R.string.share_tips_fail_all);
			}
			// The counter checks run on every message, so the all-success check can be true only
			// when the last pending request succeeds.
			super.handleMessage(msg);
		}
	};

	/** 异步任务，生成分享时的预览图 **/
	private class InitShareImgTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_bar.setVisibility(View.VISIBLE);
			img_click_tips.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			// The five inputs are read in the order initSharePreviewImage added them: photo,
			// names, the two avatars, then the day text.
			String photo_path = shareImgPreviewInfo.get(0);
			String two_name = shareImgPreviewInfo.get(1);
			String avatar_a_path = shareImgPreviewInfo.get(2);
			String avatar_b_path = shareImgPreviewInfo.get(3);
			String timeLove = shareImgPreviewInfo.get(4);
			
			CanvasUtils canvas = new CanvasUtils();
			Bitmap bitmap_share = canvas.drawShareImage(ActivityShare.this, context, photo_path, two_name, avatar_a_path, avatar_b_path, timeLove);
			// A timestamped file name gives each generated card its own file instead of
			// overwriting the previous one.
			String share_img = Constant.DIR_IMAGES + "share_" + Utils.getFormatedTimestamp() + ".jpg";
			File file_share_img = new File(share_img);
			ImageUtils.saveBitmap(file_share_img, bitmap_share, Bitmap.CompressFormat.JPEG);
			return share_img;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress_bar.setVisibility(View.GONE);
			img_share_preview.setImageBitmap(ImageUtils.getThumbBitmap(result));
			// The new path and the hash of the inputs it was drawn from are both stored, so the
			// next initSharePreviewImage reuses this file while those inputs stay the same.
			img_file_path = result;
			MainApp.key.saveShareImagePath(img_file_path);
			MainApp.key.saveShareImageInfoHash(hashNow);
		}
	}
}
