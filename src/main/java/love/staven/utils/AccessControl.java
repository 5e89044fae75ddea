package love.staven.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

import love.staven.MainApp;
import love.staven.activity.ActivityPsdEdit;

/**
 * The PIN locks that ActivityPsdSet stores: a JSON list of booleans, entry i true when part i is
 * open (0 note list, 1 note detail, 2 attachments, 3 personal info, 4 app entry, 5 memorial days).
 */
public class AccessControl {

	/**
	 * True when no PIN is stored or entry index of the list is open. With a PIN but no list yet,
	 * everything is locked, as ActivityPsdSet first shows it; an entry the list does not hold yet
	 * is open, as ActivityPsdSet adds it.
	 */
	public static boolean canAccess(Context context, int index) {
		if (Utils.isNull(MainApp.key.getAccessPsd())) {
			return true;
		}
		String clist = MainApp.key.getPsdControlList();
		if (Utils.isNull(clist)) {
			return false;
		}
		try {
			return new JSONArray(clist).optBoolean(index, true);
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Opens the PIN screen in verify mode from the given activity, which gets 105 back when the
	 * PIN was right.
	 */
	public static void goToEnterPassword(Context context, int requestCode) {
		Intent intent = new Intent(context, ActivityPsdEdit.class);
		intent.putExtra("is_new", false);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
}
