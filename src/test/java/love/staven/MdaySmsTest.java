/*
 * Tests the love SMS screen against the bundled database that the base class installs before each
 * test. The list shows templates from LT_SMS filtered to version 4 and type 1, at most ten, and
 * re-reads them when the right button is tapped. Tapping a template opens a dialog with the text
 * plus today's love day count. Its three buttons send it as an SMS, through the WeChat SDK
 * factory, or through a share chooser; the test inspects the factory's lastReq.
 */
package love.staven;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import love.staven.activity.ActivitySMS;
import love.staven.adapter.SMSListAdapter;
import love.staven.model.Sms;
import love.staven.view.XListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Love SMS templates from the bundled database, refresh, and the three ways to send one. */
public class MdaySmsTest extends MdayTestBase {

	/**
	 * Writes a template straight into LT_SMS so the filter on version and type can be tested with
	 * known rows.
	 */
	private static void addSms(String content, int version, int type) {
		ContentValues v = new ContentValues();
		v.put("content", content);
		v.put("version", version);
		v.put("type", type);
		db().insert("LT_SMS", null, v);
	}

	private static List<String> shown(XListView lv) {
		List<String> texts = new ArrayList<String>();
		// XListView wraps its adapter to add a header, so the template adapter is unwrapped and
		// its data list read, instead of inflating views.
		for (Sms s : ((SMSListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getDatas()) {
			texts.add(s.getContent());
		}
		return texts;
	}

	/** Taps the template in list row p (the header is row 0) and returns the send dialog. */
	private static Dialog tap(XListView lv, int p) {
		allowClick();
		// Positions count the header, so the first template sits at position 1.
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void bundledTemplatesListedRefreshedAndSentThreeWaysWithDayCount() throws Exception {
		coupleSince(99);
		ActivitySMS a = Robolectric.buildActivity(ActivitySMS.class).setup().get();
		XListView lv = (XListView) a.findViewById(R.id.list_sms);
		assertEquals(1, lv.getHeaderViewsCount());
		// Counts the bundled rows directly, so the check holds whatever number of templates the
		// bundled database ships.
		Cursor c = db().rawQuery("select count(*) from LT_SMS where version='4' and type=1", null);
		c.moveToFirst();
		int bundled = c.getInt(0);
		c.close();
		assertTrue(bundled > 0);
		assertEquals(Math.min(10, bundled), shown(lv).size());

		// only type 1 templates of version 4, ten at most, read again on refresh
		db().delete("LT_SMS", null, null);
		addSms("想你", 4, 1);
		addSms("旧版", 3, 1);
		addSms("别类", 4, 0);
		click(a.findViewById(R.id.btn_right));
		// Of the three rows only the version 4, type 1 row is listed.
		assertEquals("[想你]", shown(lv).toString());
		for (int i = 0; i < 11; i++) {
			addSms("想你" + i, 4, 1);
		}
		click(a.findViewById(R.id.btn_right));
		// Twelve rows now match, and the list is capped at ten.
		assertEquals(10, shown(lv).size());
		// Leaves the single template so that position 1 is known to be it.
		db().delete("LT_SMS", "content<>'想你'", null);
		click(a.findViewById(R.id.btn_right));

		// coupleSince(99) makes today love day 100, so the text is the template followed by the
		// day phrase with 100.
		String message = "想你" + a.getString(R.string.sms_tips_days) + "100" + a.getString(R.string.time_day);
		Dialog d = tap(lv, 1);
		assertEquals(message, ((EditText) d.findViewById(R.id.dialog_content)).getText().toString());
		click(d.findViewById(R.id.btn_send_sms));
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The number is the phone stored by coupleSince.
		assertEquals("smsto://13812345678", sms.getDataString());
		assertEquals(message, sms.getStringExtra("sms_body"));

		// Cleared first so a request left by an earlier send cannot satisfy the checks.
		WXAPIFactory.lastReq = null;
		click(tap(lv, 1).findViewById(R.id.btn_send_weixin));
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		// The request goes out with scene 0 and the same text as the dialog.
		assertEquals(0, req.scene);
		assertEquals(message, ((WXTextObject) req.message.mediaObject).text);
		assertEquals(a.getString(R.string.wx_loading), lastToast());

		click(tap(lv, 1).findViewById(R.id.btn_send_other));
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(message, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
