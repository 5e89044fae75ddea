/*
 * Tests the sign-in rows on the home screen's share page and the settings screen's follow row
 * against SocialStore. Each sign-in is checked through the flags and tokens kept in MainApp.key
 * and through the row's icon drawable. The Tencent sign-in goes through the web sign-in page,
 * whose result the screen receives. Fresh home screens built later check that the stored state
 * persists, and each sign-out needs an alert confirmed first. The follow test waits on toasts,
 * because the network answers from another thread.
 */
package love.staven;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import com.tencent.weibo.sdk.android.api.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import love.staven.activity.ActivityHome;
import love.staven.activity.ActivitySetting;
import love.staven.activity.ActivityShare;
import love.staven.activity.ActivitySquare;
import standin.social.SocialStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in to and out of the three networks on the share page, and following the app's Sina account. */
public class SharingAccountsTest extends SharingTestBase {

	private static ActivityHome sharePage() {
		// A new home screen on each call, so what it shows comes only from stored state, not from
		// an earlier activity.
		ActivityHome h = Robolectric.buildActivity(ActivityHome.class).setup().get();
		((ViewPager) h.findViewById(R.id.viewPager)).setCurrentItem(0);
		return h;
	}

	private static void assertIcons(Activity a, int sina, int qq, int renren) {
		assertEquals(sina, bg(a, R.id.img_auth_sina));
		assertEquals(qq, bg(a, R.id.img_auth_qq));
		assertEquals(renren, bg(a, R.id.img_auth_renren));
	}

	@Test
	public void signInAndOutOfEachNetworkOnTheSharePage() {
		ActivityHome h = sharePage();
		assertIcons(h, R.drawable.ico_sina_no, R.drawable.ico_qq_no, R.drawable.ico_renren_no);

		click(h, R.id.linear_auth_sina);
		assertEquals(str(R.string.tips_auth_succ_sina), lastToast());
		assertTrue(MainApp.key.getSinaWeiboFlag());
		// The expiry is kept as epoch milliseconds in a string, so it is parsed and must lie in
		// the future right after signing in.
		assertTrue(Long.valueOf(MainApp.key.getSinaExpires()) > System.currentTimeMillis());
		click(h, R.id.linear_auth_renren);
		assertEquals(str(R.string.tips_auth_succ_renren), lastToast());
		assertTrue(MainApp.key.getRenrenAuthFlag());
		// no Tencent client app: the web sign-in page, its result handed on by the home screen
		click(h, R.id.linear_auth_qq);
		tencentWebSignIn(h);
		assertEquals(str(R.string.auth_result_succ_qq), lastToast());
		assertTrue(MainApp.key.getWeiboFlag());
		// The stored token and open id must match what the Tencent SDK persisted under its own
		// keys.
		assertEquals(Util.getSharePersistent(h, "ACCESS_TOKEN"), MainApp.key.getToken());
		assertEquals(Util.getSharePersistent(h, "OPEN_ID"), MainApp.key.getOpenId());
		assertTrue(Long.valueOf(MainApp.key.getExpires()) > System.currentTimeMillis());
		assertIcons(h, R.drawable.ico_sina_yes, R.drawable.ico_qq_yes, R.drawable.ico_renren_yes);

		// the next start shows the stored sign-ins; each is signed out after confirming
		h = sharePage();
		assertIcons(h, R.drawable.ico_sina_yes, R.drawable.ico_qq_yes, R.drawable.ico_renren_yes);
		click(h, R.id.linear_auth_sina);
		okAlert();
		click(h, R.id.linear_auth_qq);
		okAlert();
		click(h, R.id.linear_auth_renren);
		okAlert();
		assertIcons(h, R.drawable.ico_sina_no, R.drawable.ico_qq_no, R.drawable.ico_renren_no);
		assertFalse(MainApp.key.getSinaWeiboFlag());
		assertFalse(MainApp.key.getWeiboFlag());
		assertFalse(MainApp.key.getRenrenAuthFlag());
		// Signing out also clears the SDK's persisted access token to an empty string.
		assertEquals("", Util.getSharePersistent(h, "ACCESS_TOKEN"));
		// A third home screen confirms the signed-out state was stored, not only drawn on the
		// current screen.
		assertIcons(sharePage(), R.drawable.ico_sina_no, R.drawable.ico_qq_no, R.drawable.ico_renren_no);

		// the page's two buttons open the share screen and the square
		click(h, R.id.btn_share_love);
		assertEquals(ActivityShare.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		click(h, R.id.btn_share_square);
		assertEquals(ActivitySquare.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void expiredSinaShowsSignedOutAndAClosedTencentPageFails() {
		// The second argument is the expiry, as in the follow test below; 1000 ms after the epoch
		// is long past, so this sign-in must show as signed out.
		MainApp.key.saveSinaAuthInfo(SocialStore.newToken("1"), "1000", "60", "1");
		ActivityHome h = sharePage();
		assertEquals(R.drawable.ico_sina_no, bg(h, R.id.img_auth_sina));

		click(h, R.id.linear_auth_qq);
		ShadowActivity.IntentForResult page = shadowOf(h).getNextStartedActivityForResult();
		// Answering the sign-in request with RESULT_CANCELED and no data must give the failure
		// toast and leave the icon and flag off.
		shadowOf(h).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
		assertEquals(str(R.string.auth_result_fail_qq), lastToast());
		assertEquals(R.drawable.ico_qq_no, bg(h, R.id.img_auth_qq));
		assertFalse(MainApp.key.getWeiboFlag());
	}

	private static void follow(ActivitySetting s, int toast) throws InterruptedException {
		// Clearing the toasts lets the wait below match only a toast shown by this follow.
		ShadowToast.reset();
		click(s, R.id.relative_more_notice);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.dialog_content_follow), shadowOf(d).getMessage().toString());
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		final String expected = str(toast);
		// The follow answer arrives from another thread, so waitFor runs the looper until the
		// expected toast appears, for at most 5 s.
		waitFor(() -> toasts().contains(expected));
	}

	@Test
	public void noticeSignsInToSinaAndFollowsTheAppsAccount() throws Exception {
		// Passing a null intent lets Robolectric build the activity with its default intent.
		ActivitySetting s = start(ActivitySetting.class, null);
		follow(s, R.string.tips_follow_succ);
		assertTrue(toasts().contains(str(R.string.tips_auth_succ_sina)));
		// SocialStore must record that the signed-in Sina user now follows that account id.
		assertTrue(SocialStore.follows(SocialStore.SINA, MainApp.key.getSinaUID(), 1866155394L));
		// signed in now: straight to the question; the network answers "already followed", still a success
		follow(s, R.string.tips_follow_succ);
		// No sign-in toast after the reset shows that the stored sign-in was reused.
		assertFalse(toasts().contains(str(R.string.tips_auth_succ_sina)));
		// a token the network does not know
		MainApp.key.saveSinaAuthInfo("x", String.valueOf(System.currentTimeMillis() + 60000), "60", "1");
		// The expiry is a minute ahead, so the token counts as signed in, and the failure must
		// come from the follow request itself.
		follow(s, R.string.tips_follow_fail);
	}
}
