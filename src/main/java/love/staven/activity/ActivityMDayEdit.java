/*
 * Lets the user create or edit a memorial day record with a title, a comment and a date, which is
 * either picked in a dialog or derived from a typed day count. The date string, the picker seed
 * (init*), the chosen date (final*) and the day count are fields shared by the picker callback,
 * the days-field watcher and getFinalDays, so each path must leave them consistent. initData fills
 * the form from the database when editing, or seeds the picker with the user's date when creating.
 * Saving checks the title and date, writes the record, returns MDAY_LIST and closes.
 */
package love.staven.activity;

import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import love.staven.MainApp;
import love.staven.R;
import love.staven.database.DbMemorialDay;
import love.staven.method.HandleTime;
import love.staven.model.MemorialDay;
import love.staven.model.ResultCode;
import love.staven.utils.Utils;

public class ActivityMDayEdit extends BaseActivity implements View.OnClickListener {

	private EditText edit_mday_title, edit_mday_days, edit_mday_comment;
	private Button btn_mday_date;
	/**
	 * An empty date_str means no date is set, and saving is refused while it stays empty.
	 */
	private String date_str = "";
	private boolean is_new = true;
	private int mday_id = 0;
	/**
	 * init* seed the date picker (month 1-based); final* hold the chosen date that getFinalDays
	 * converts.
	 */
	private int initY = 0, initM = 0, initD = 0, finalY = 0, finalM = 0, finalD = 0;
	/**
	 * Stored with the record; only updated by getFinalDays or by loading an existing record.
	 */
	private int finalDays = 0;

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_mday_edit;
	}

	@Override
	protected void initTitle() {
		Button btn_left = (Button) find(R.id.btn_left);
		Button btn_right = (Button) find(R.id.btn_right);
		TextView txt_title = (TextView) find(R.id.txt_title);
		txt_title.setText(R.string.title_edit_date);
		btn_left.setOnClickListener(this);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.selector_title_save);
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void init() {
		is_new = getIntent().getBooleanExtra("is_new", true);
		mday_id = getIntent().getIntExtra("mday_id", 0);
		btn_mday_date = (Button) find(R.id.btn_mday_date);
		edit_mday_title = (EditText) find(R.id.edit_mday_title);
		edit_mday_days = (EditText) find(R.id.edit_mday_days);
		edit_mday_comment = (EditText) find(R.id.edit_mday_comment);
		btn_mday_date.setOnClickListener(this);
		// initData runs before the watcher is attached, so loading the stored day count into the
		// field does not recompute the date.
		initData();
		edit_mday_days.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String days_str = edit_mday_days.getText().toString().trim();
				if (!Utils.isNull(days_str)) {
					// Up to 36500 days (about 100 years) is accepted; e.g. 0 passes, 36501 falls
					// to the else branch.
					int days = Integer.valueOf(days_str);
					// only days within 100 years are accepted
					if(days <= 36500 && days >=0 ){
						try {
							date_str = HandleTime.getDateByDays(context, days);
							String[] dateArray = date_str.split("-");
							// The date string is split on "-" and its parts read without leading
							// zeros, e.g. "2020-03-05" gives 2020, 3, 5.
							finalY = Utils.getIntegerWithoutZeroHead(dateArray[0]);
							finalM = Utils.getIntegerWithoutZeroHead(dateArray[1]);
							finalD = Utils.getIntegerWithoutZeroHead(dateArray[2]);
							// The picker is reseeded with the derived date so reopening it starts
							// there.
							initY = finalY;
							initM = finalM;
							initD = finalD;
							btn_mday_date.setText(date_str);
							getFinalDays();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}else{
						// The earlier date is dropped, so saving is refused until the count is mended.
						date_str = "";
						btn_mday_date.setText(date_str);
						MainApp.toast("超出计算范围（100年以内）！");
					}
				} else {
					// Clearing the field also drops the date and reseeds the picker with the
					// user's date.
					date_str = "";
					initY = MainApp.user.getYear();
					initM = MainApp.user.getMonth();
					initD = MainApp.user.getDay();
					btn_mday_date.setText(date_str);
					edit_mday_days.setHint(R.string.mday_hint_days);
				}
			}
		});
	}

	private void initData() {
		if (is_new) {
			initY = MainApp.user.getYear();
			initM = MainApp.user.getMonth();
			initD = MainApp.user.getDay();
			btn_mday_date.setText("");
		} else {
			MemorialDay mday = DbMemorialDay.getIntance(context).getOneMDay(
					mday_id);
			// The stored date is assumed to be "year-month-day" with three parts.
			date_str = mday.getDate().toString();
			String[] date = date_str.split("-");
			initY = Integer.valueOf(date[0]);
			initM = Integer.valueOf(date[1]);
			initD = Integer.valueOf(date[2]);
			finalY = initY;
			finalM = initM;
			finalD = initD;
			// The stored day count is reused as is, so saving without changes keeps it.
			finalDays = mday.getDays();
			btn_mday_date.setText(date_str);
			edit_mday_title.setText(mday.getTitle().toString());
			edit_mday_comment.setText(mday.getContent().toString());
			edit_mday_days.setText(String.valueOf(mday.getDays()));
		}

	}

	@Override
	public void onClick(View v) {
		String title = "";
		String comment = "";
		switch (v.getId()) {
		case R.id.btn_mday_date:
			new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// clearing the days field resets the date, so it is done first
					if (!Utils.isNull(edit_mday_days.getText().toString().trim())) {
						edit_mday_days.setText("");
					}
					finalY = year;
					// DatePicker months are zero-based, so 1 is added here and subtracted where
					// the dialog is opened.
					finalM = monthOfYear + 1;
					finalD = dayOfMonth;
					initY = finalY;
					initM = finalM;
					initD = finalD;
					// Parts are not zero-padded, e.g. 2020-3-5, which is why getFinalDays pads
					// them before parsing.
					date_str = finalY + "-" + finalM + "-" + finalD;
					btn_mday_date.setText(date_str);
					// The computed count is shown as the days field's hint, not as its text, so
					// the watcher is not triggered again.
					edit_mday_days.setHint(getFinalDays());
				}
			}, initY, initM - 1, initD).show();
			break;
		case R.id.btn_left:
			handleBackPress();
			break;
		case R.id.btn_right:
			title = edit_mday_title.getText().toString().trim();
			comment = edit_mday_comment.getText().toString().trim();
			if (Utils.isNull(title)) {
				MainApp.toast(R.string.mday_need_tilte);
			} else if (Utils.isNull(date_str)) {
				MainApp.toast(R.string.mday_need_date);
			} else {
				// The user's own date is stored alongside, and both timestamps are set to now.
				MemorialDay mDay = new MemorialDay(MainApp.user.getFirstName(),
						MainApp.user.getSecondName(), 1, title, comment, date_str,
						finalDays, MainApp.user.getYear() + "-" + MainApp.user.getMonth()
								+ "-" + MainApp.user.getDay(),
						Utils.getFormatedDate(System.currentTimeMillis()), Utils.getFormatedDate(System.currentTimeMillis()));
				// !is_new and mday_id are passed so an edit targets the loaded record while a new
				// entry does not.
				DbMemorialDay.getIntance(context).addOneMemorialDay(mDay, !is_new, mday_id);
				// MDAY_LIST tells ActivityMemorialDay to refresh its list.
				setResult(ResultCode.MDAY_LIST);
				handleBackPress();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pads month and day, parses the final date to milliseconds and stores
	 * Utils.computeTimeBefore's result as an int; if parsing or conversion fails, finalDays keeps
	 * its previous value, which is also returned as text.
	 */
	private String getFinalDays() {
		SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd");
		try {
			finalDays = Integer.valueOf(Utils.computeTimeBefore(108, MainApp.user.getYear(),
					MainApp.user.getMonth(), MainApp.user.getDay(),
					formatTime.parse(finalY + "-" + Utils.format(finalM) + "-" + Utils.format(finalD)).getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalDays + "";
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	private void handleBackPress() {
		finish();
	}

}
