/*
 * Menu screen with four attachment categories. Tapping any row opens ActivityAttachList, and the
 * chosen category travels as an int extra named attach_type.
 */
package love.staven.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import love.staven.R;

public class ActivityAttach extends BaseActivity implements View.OnClickListener {

	private RelativeLayout relative_attach_image, relative_attach_avatar,
			relative_attach_record, relative_attach_video;

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_attach;
	}

	@Override
	protected void initTitle() {
		// The back button in the shared title bar only closes this screen.
		Button btn_left = (Button) find(R.id.btn_left);
		TextView txt_title = (TextView) find(R.id.txt_title);

		txt_title.setText(R.string.title_attach);

		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void init() {
		relative_attach_image = (RelativeLayout) find(R.id.relative_attach_image);
		relative_attach_avatar = (RelativeLayout) find(R.id.relative_attach_avatar);
		relative_attach_record = (RelativeLayout) find(R.id.relative_attach_record);
		relative_attach_video = (RelativeLayout) find(R.id.relative_attach_video);

		// All four rows share this activity's onClick, which tells them apart by view id.
		relative_attach_image.setOnClickListener(this);
		relative_attach_avatar.setOnClickListener(this);
		relative_attach_record.setOnClickListener(this);
		relative_attach_video.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Starts as the image type, so a click from an unlisted view still opens the image list.
		int type = ActivityAttachList.TYPE_IMAGE;

		switch (v.getId()) {
		case R.id.relative_attach_image:
			type = ActivityAttachList.TYPE_IMAGE;
			break;

		case R.id.relative_attach_avatar:
			type = ActivityAttachList.TYPE_AVATAR;
			break;

		case R.id.relative_attach_record:
			type = ActivityAttachList.TYPE_RECORD;
			break;

		case R.id.relative_attach_video:
			type = ActivityAttachList.TYPE_VIDEO;
			break;

		default:
			break;
		}

		Intent intent = new Intent(context, ActivityAttachList.class);
		// The key must match the one ActivityAttachList.init reads. For example, tapping the
		// record row sends 303.
		intent.putExtra("attach_type", type);
		startActivity(intent);
	}
}
