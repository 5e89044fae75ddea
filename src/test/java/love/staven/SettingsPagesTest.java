/*
 * Drives the settings screen through Robolectric by clicking its rows and checking what each one
 * does. A row may load a page from the app's assets, fire a view intent, show a toast or dialog,
 * start another screen, or finish the screen. The page helper launches the intent a click produced
 * and checks the title, the loaded asset URL, and a heading in the asset's HTML. The opens helper
 * checks a view intent's action and data.
 */
package love.staven;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Scanner;

import love.staven.activity.ActivityAttach;
import love.staven.activity.ActivityMoreSwitcher;
import love.staven.activity.ActivityPsdEdit;
import love.staven.activity.ActivityPsdSet;
import love.staven.activity.ActivitySetting;
import love.staven.activity.ActivityWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages from the assets and the other rows of the settings screen. */
public class SettingsPagesTest extends SettingsTestBase {

	/** Opens the page the intent names and checks its title, URL and that the asset is there. */
	private static void page(Intent i, int title, String asset) throws Exception {
		// The intent is launched as a real activity, because the title and web view are set up
		// from that intent.
		ActivityWebview w = start(ActivityWebview.class, i);
		assertEquals(str(title), text(w, R.id.txt_title));
		WebView web = (WebView) w.findViewById(R.id.webView);
		// Robolectric draws nothing, but the shadow records the last URL handed to the web view,
		// so this checks which asset was chosen.
		assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
		InputStream in = w.getAssets().open(asset);
		// The \A delimiter matches only the start of input, so Scanner returns the whole stream,
		// read as UTF-8, as a single token.
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Ties the asset's contents to the title string: a page titled from title_about must
		// contain "<h3>" followed by that same text.
		assertTrue(html.contains("<h3>" + str(title)));
	}

	@Test
	public void aboutHelpAndPinHelpPages() throws Exception {
		ActivitySetting s = start(ActivitySetting.class);
		assertEquals(str(R.string.title_more), text(s, R.id.txt_title));
		click(s, R.id.relative_more_about);
		page(started(s, ActivityWebview.class), R.string.title_about, "lt_about.html");
		click(s, R.id.relative_more_help);
		page(started(s, ActivityWebview.class), R.string.title_help, "lt_help.html");
		// The PIN screen is started on its own, without any intent from the settings screen, to
		// reach its help button.
		ActivityPsdEdit edit = start(ActivityPsdEdit.class);
		click(edit, R.id.btn_psd_help);
		Intent i = started(edit, ActivityWebview.class);
		ActivityWebview w = start(ActivityWebview.class, i);
		assertEquals("file:///android_asset/lt_password.html",
				shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
		// Unlike the two pages above, neither title nor heading is compared here; only the load
		// URL and a non-empty asset are checked.
		assertTrue(w.getAssets().open("lt_password.html").available() > 0);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the activity started
	 * by the row just clicked.
	 */
	private static void opens(ActivitySetting s, int row, String url) {
		click(s, row);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse(url), i.getData());
	}

	@Test
	public void otherRows() {
		ActivitySetting s = start(ActivitySetting.class);
		click(s, R.id.relative_more_update);
		assertEquals(str(R.string.um_updat_new), lastToast());
		click(s, R.id.relative_more_feedback);
		assertEquals("com.umeng.fb.FeedbackActivity",
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		opens(s, R.id.relative_more_rank, "market://details?id=love.staven");
		opens(s, R.id.relative_more_all, "market://search?q=pub:Staven.Mobile");
		opens(s, R.id.relative_more_website, "http://www.staven.mobi");
		click(s, R.id.relative_more_donate);
		// The latest alert dialog is the one the donate row just created.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.dialog_title_ad), shadowOf(d).getTitle().toString());
		assertEquals(str(R.string.dialog_content_ad), shadowOf(d).getMessage().toString());
		click(s, R.id.relative_more_password);
		started(s, ActivityPsdSet.class);
		click(s, R.id.relative_more_setting);
		started(s, ActivityMoreSwitcher.class);
		// isFinishing turns true once finish() has run, even though Robolectric keeps the activity
		// object around.
		click(s, R.id.btn_left);
		assertTrue(s.isFinishing());
	}

	/** The attachments row behind lock #2: the PIN first, then the attachments. */
	@Test
	public void attachmentsBehindLock() {
		lockWithPin(2);
		ActivitySetting s = start(ActivitySetting.class);
		click(s, R.id.relative_more_attaches);
		Intent i = started(s, ActivityPsdEdit.class);
		// Result code 105 with no data is the code the PIN tests see after a correct PIN, so this
		// answers the PIN screen as a success.
		shadowOf(s).receiveResult(i, 105, null);
		started(s, ActivityAttach.class);
		// With the lock state changed this way, the same row opens the attachments screen
		// directly, with no PIN screen first.
		lockWithPin(0);
		click(s, R.id.relative_more_attaches);
		started(s, ActivityAttach.class);
	}
}
