package love.staven.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import love.staven.MainApp;
import love.staven.R;
import love.staven.method.DialogCallback;
import love.staven.model.DialogInfo;

/**
 * The app's two-button dialog.
 */
public class DialogHandler {

	/**
	 * Shows title and content of info on the chosen background style. The right button (info's
	 * OK text, else app_ok) calls onOK, the left one (cancel text, else app_cancel) onCancel; both
	 * close the dialog.
	 */
	public static void showAlertDialog(Context context, DialogInfo info,
			final DialogCallback callback) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_alert, null);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// show() first: the dialog builds its own layout when first shown.
		dialog.show();
		dialog.getWindow().setContentView(view);

		RelativeLayout relative_bg_dialog = (RelativeLayout) view.findViewById(R.id.relative_bg_dialog);
		String[] bgImgs = context.getResources().getStringArray(R.array.bg_img_names);
		relative_bg_dialog.setBackgroundResource(context.getResources().getIdentifier(
				bgImgs[MainApp.key.getBgStyleP()], "drawable", context.getPackageName()));

		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
		Button btn_ok = (Button) view.findViewById(R.id.dialog_btn_right);
		Button btn_cancel = (Button) view.findViewById(R.id.dialog_btn_left);
		dialog_title.setText(info.getTitle());
		dialog_content.setText(info.getContent());
		btn_ok.setText(info.getOkStr() == null ? context.getString(R.string.app_ok) : info.getOkStr());
		btn_cancel.setText(info.getCancelStr() == null ? context.getString(R.string.app_cancel)
				: info.getCancelStr());

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.onOK();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.onCancel();
			}
		});
	}
}
