package love.staven;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import love.staven.activity.ActivitySquare;
import love.staven.activity.ImagePreviewActivity;
import love.staven.utils.Constant;
import standin.social.SocialStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic square: posts of the run found by topic on both networks, refresh, load more. */
public class SharingSquareTest extends SharingTestBase {

	private static final String TOPIC = "七夕"; // weibo_topics[2]

	private final AtomicInteger answered = new AtomicInteger();

	/** Posts one status on a network with the stored sign-in, and waits for the answer. */
	private void post(boolean sina, String text, String picture) throws Exception {
		final int n = answered.get() + 1;
		if (sina) {
			new StatusesAPI(new Oauth2AccessToken(MainApp.key.getSinaToken(), "60")).update(text, "", "",
					new RequestListener() {
						public void onComplete(String response) {
							answered.incrementAndGet();
						}

						public void onIOException(IOException e) {
						}

						public void onError(WeiboException e) {
						}
					});
		} else {
			new WeiboAPI(new AccountModel(MainApp.key.getToken())).addPic(MainApp.app, text, "json", 116.4, 39.9,
					picture == null ? null : android.graphics.BitmapFactory.decodeFile(picture), 0, 0,
					new HttpCallback() {
						public void onResult(Object result) {
							assertTrue(((ModelResult) result).isSuccess());
							answered.incrementAndGet();
						}
					}, null, 4);
		}
		waitFor(() -> answered.get() == n);
	}

	private static ListAdapter rows(ActivitySquare q) {
		return ((HeaderViewListAdapter) ((ListView) q.findViewById(R.id.list_topics)).getAdapter()).getWrappedAdapter();
	}

	private static String row(ActivitySquare q, int i, int id) {
		View v = rows(q).getView(i, null, (ListView) q.findViewById(R.id.list_topics));
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits until the list shows that many rows (the networks answer from other threads). */
	private static void waitRows(final ActivitySquare q, final int count) throws InterruptedException {
		waitFor(() -> rows(q).getCount() == count);
	}

	private static void loadMore(ActivitySquare q) {
		ListView list = (ListView) q.findViewById(R.id.list_topics);
		list.setSelection(list.getCount() - 2); // the last row: the footer can't be selected
		idle();
		click(q.findViewById(R.id.xlistview_footer_content));
	}

	private static String footer(ActivitySquare q) {
		return ((TextView) q.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
	}

	/** Pulls the list down past its header and lets go. */
	private static void pullDown(ActivitySquare q) {
		ListView list = (ListView) q.findViewById(R.id.list_topics);
		list.setSelection(0);
		idle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 400; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		idle();
	}

	/** Chooses a topic as a tap in the spinner's list does (no Robolectric shortcut). */
	private static void topic(ActivitySquare q, int position) {
		((Spinner) q.findViewById(R.id.spinner_topics)).setSelection(position, false);
		idle();
	}

	private static String total(int n) {
		return str(R.string.square_total_count_tip_1) + n + str(R.string.square_total_count_tip_2);
	}

	@Test
	public void findsTheRunsPostsByTopicOnBothNetworks() throws Exception {
		// Tencent is the first choice: with no sign-in the square opens the web sign-in page
		ActivitySquare q = start(ActivitySquare.class, null);
		tencentWebSignIn(q);
		assertTrue(MainApp.key.getWeiboFlag());
		// Sina signs in on choosing it
		click(q, R.id.radio_btn_sina);
		assertTrue(MainApp.key.getSinaWeiboFlag());

		File pic = new File(Constant.DIR_IMAGES + "qq.jpg");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		for (int i = 1; i <= 12; i++) {
			post(true, TOPIC + "快乐 " + i, null);
			post(false, TOPIC + "快乐 " + i, i == 12 ? pic.getPath() : null);
		}
		post(false, "情人节快乐", null);

		click(q, R.id.radio_btn_qq);
		topic(q, 2);
		waitRows(q, 10);
		assertEquals(total(12), lastToast());
		assertEquals(1, Collections.frequency(toasts(), total(12)));
		assertEquals(TOPIC + "快乐 12", row(q, 0, R.id.txt_weibo_content));
		assertEquals(SocialStore.nameOf(MainApp.key.getOpenId()), row(q, 0, R.id.txt_weibo_name));
		loadMore(q);
		waitRows(q, 12);
		assertEquals(TOPIC + "快乐 1", row(q, 11, R.id.txt_weibo_content));
		loadMore(q);
		waitFor(() -> str(R.string.xlistview_footer_nodata).equals(footer(q)));
		assertEquals(12, rows(q).getCount());

		// a new post shows after pulling down
		post(false, TOPIC + "快乐 13", null);
		pullDown(q);
		waitFor(() -> total(13).equals(lastToast()));
		assertEquals(10, rows(q).getCount());
		assertEquals(TOPIC + "快乐 13", row(q, 0, R.id.txt_weibo_content));
		// a post's picture is loaded from the network into its row; a tap previews it
		ListView list = (ListView) q.findViewById(R.id.list_topics);
		View withPicture = list.getChildAt(2 - list.getFirstVisiblePosition()); // row 1, below the header
		assertEquals(View.GONE, rows(q).getView(0, null, null).findViewById(R.id.frame_weibo_photo).getVisibility());
		ImageView thumb = (ImageView) withPicture.findViewById(R.id.img_weibo_photo);
		waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null);
		click(thumb);
		Intent preview = shadowOf(q).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		ImageView shown = (ImageView) start(ImagePreviewActivity.class, preview).findViewById(R.id.img_preview);
		waitFor(() -> shown.getDrawable() != null);
		// a topic with no posts empties the list
		topic(q, 4);
		waitFor(() -> total(0).equals(lastToast()));
		assertEquals(0, rows(q).getCount());
		topic(q, 2);
		waitRows(q, 10);

		// Sina: pages of 10 to the end
		click(q, R.id.radio_btn_sina);
		waitFor(() -> total(12).equals(lastToast()));
		waitRows(q, 10);
		assertEquals(TOPIC + "快乐 12", row(q, 0, R.id.txt_weibo_content));
		loadMore(q);
		waitRows(q, 12);
		loadMore(q);
		assertEquals(str(R.string.xlistview_footer_nodata), lastToast());
		assertEquals(str(R.string.xlistview_footer_nodata), footer(q));
		assertEquals(12, rows(q).getCount());
	}
}
