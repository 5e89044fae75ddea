/*
 * Lists stored attachments of one category. The int extra attach_type picks the title, the folder
 * and the file extension. All three are then passed to an AttachListFragment placed in
 * frame_attach.
 */
package love.staven.activity;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import love.staven.R;
import love.staven.fragment.AttachListFragment;
import love.staven.utils.Constant;

public class ActivityAttachList extends BaseActivity {
	/**
	 * These values are the attach_type extras that ActivityAttach sends, running from 301 for
	 * images to 304 for video.
	 */
	static final int TYPE_IMAGE = 301;
	static final int TYPE_AVATAR = 302;
	static final int TYPE_RECORD = 303;
	static final int TYPE_VIDEO = 304;

	private TextView txt_title;

	private String directory = null;
	private String format = ".jpg";
	private int typeNow = TYPE_IMAGE;

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_attach_list;
	}

	@Override
	protected void initTitle() {
		Button btn_left = (Button) find(R.id.btn_left);
		txt_title = (TextView) find(R.id.txt_title);

		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void init() {
		// If the extra is missing, the type falls back to the image list.
		typeNow = getIntent().getIntExtra("attach_type",
				TYPE_IMAGE);

		int titleId = 0;
		switch (typeNow) {
		case TYPE_IMAGE:
			titleId = R.string.title_attach_image;
			directory = Constant.DIR_IMAGES;
			format = ".jpg";
			break;

		// Avatars share the images folder and differ only by the .png extension. For example, type
		// 302 gives DIR_IMAGES with ".png", while 301 gives DIR_IMAGES with ".jpg".
		case TYPE_AVATAR:
			titleId = R.string.title_attach_avatar;
			directory = Constant.DIR_IMAGES;
			format = ".png";
			break;

		// Recordings and videos both live in DIR_FILE and are told apart by extension, .amr or
		// .mp4.
		case TYPE_RECORD:
			titleId = R.string.title_attach_record;
			directory = Constant.DIR_FILE;
			format = ".amr";
			break;

		case TYPE_VIDEO:
			titleId = R.string.title_attach_video;
			directory = Constant.DIR_FILE;
			format = ".mp4";
			break;

		default:
			break;
		}

		txt_title.setText(titleId);

		FragmentManager fm = getSupportFragmentManager();
		// The fragment receives the type, folder and extension chosen above. After a recreation the
		// restored fragment is kept, and no second one is added.
		if (fm.findFragmentById(R.id.frame_attach) == null) {
			AttachListFragment list_attach = new AttachListFragment(typeNow,
					directory, format);
			fm.beginTransaction().add(R.id.frame_attach, list_attach).commit();
		}
	}
}
