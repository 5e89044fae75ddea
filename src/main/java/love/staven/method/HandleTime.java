/*
 * Builds display strings from the couple's start date, which every method reads from the shared
 * MainApp.user. getTimeByType turns the elapsed time since that date into text with a unit suffix
 * chosen by type. getDateByDays works the other way, adding a day count to the start date to get a
 * calendar date. getDefaultInfo joins the current date, both names and the elapsed-time text into
 * one share message, taking the unit type from the saved settings.
 */
package love.staven.method;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import love.staven.MainApp;
import love.staven.R;
import love.staven.utils.SetKeyManager;
import love.staven.utils.Utils;

public class HandleTime {

	/**
	 * Utils.computeTimeBefore measures from the start date up to now; type must be at least 108
	 * and small enough to index time_type_tail, so type 108 picks the first suffix and 109 the
	 * second.
	 */
	public static String getTimeByType(Context c,int type) {
		int year = MainApp.user.getYear();
		int month = MainApp.user.getMonth();
		int day = MainApp.user.getDay();

		String timeStr = Utils.computeTimeBefore(type, year, month, day,
				System.currentTimeMillis());
		String[] type_tail = c.getResources().getStringArray(
				R.array.time_type_tail);
		return timeStr + type_tail[type - 108]
				+ c.getString(R.string.time_type_tail_ok);
	}

	/**
	 * Throws ParseException when the stored year, month and day do not form a parseable yyyy-MM-dd
	 * string.
	 */
	public static String getDateByDays(Context c, int days) throws ParseException {
		int year = MainApp.user.getYear();
		int month = MainApp.user.getMonth();
		int day = MainApp.user.getDay();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time_love = Utils.format(year) + "-" + Utils.format(month) + "-"
				+ Utils.format(day);
		long sum_love = sdf.parse(time_love).getTime();
		// The 24L literal makes the product long before it grows, so 100 days gives 8,640,000,000
		// ms rather than an int overflow; a negative days value moves the date back before the
		// start date.
		long sum = days * 24L * 3600L * 1000L + sum_love;
		return sdf.format(sum);
	}

	/**
	 * 获取默认分享内容
	 * 
	 * @param context
	 * @return
	 */
	public static String getDefaultInfo(Context context) {
		SetKeyManager key = new SetKeyManager(context);
		// The elapsed-time part uses whatever unit type SetKeyManager last stored, so the message
		// follows the user's chosen display unit.
		return context.getString(R.string.share_txt_now_time_is)
				+ Utils.getFormatedDate(System.currentTimeMillis())
				+ context.getString(R.string.share_txt_semicolon)
				+ MainApp.user.getFirstName() + context
						.getString(R.string.share_txt_and)
				+ MainApp.user.getSecondName() + context
						.getString(R.string.share_txt_have_fell_into_love)
				+ HandleTime.getTimeByType(context, key.getTimeType());
	}
}
