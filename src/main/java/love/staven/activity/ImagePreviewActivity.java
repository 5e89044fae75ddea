/*
 * Shows one image full screen in a zoomable view, taken from the "image_path" extra, and can pass
 * a local file on to the share screen. init reads the extras and closes the screen when the path
 * is empty or names a missing local file. Remote paths load asynchronously, while local files are
 * decoded directly. The share button is wired only for local files opened without "is_share", and
 * onClick then forwards the same path under "attach_path".
 */
package love.staven.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.polites.android.GestureImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import love.staven.R;
import love.staven.network.AsyncImageViewLoader;
import love.staven.utils.Utils;

public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener{
	
	private String img_path = "";// 图片路径
	private Button btn_right;
	private GestureImageView img_preview; // 手势缩放平移控件
	private boolean isShare = false;// 是否是分享

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_image_preview;
	}

	@Override
	protected void initTitle() {
		btn_right = (Button) find(R.id.btn_right);
		Button btn_left = (Button) find(R.id.btn_left);
		TextView txt_title = (TextView) find(R.id.txt_title);
		txt_title.setText(R.string.title_image_preview);
		btn_left.setOnClickListener(this);
	}

	@Override
	protected void init() {
		img_path = getIntent().getStringExtra("image_path");
		isShare = getIntent().getBooleanExtra("is_share", false);
		// With nothing to show, the screen closes before any view is looked up.
		if (Utils.isNull(img_path)) {
			finish();
			return;
		} else {
			img_preview = (GestureImageView) find(R.id.img_preview);
			
			if (Utils.isURL(img_path)) {
				new AsyncImageViewLoader(context).load(img_path, img_preview);
				// Remote images never get the share button, whatever "is_share" says.
				btn_right.setVisibility(View.GONE);
			} else {
				File imageFile = new File(img_path);
				if (imageFile.exists()) {
					// The whole file is decoded at full size in one synchronous call.
					Bitmap bmp = BitmapFactory.decodeFile(img_path);
					img_preview.setImageBitmap(bmp);
					
					if(isShare){
						btn_right.setVisibility(View.GONE);
					} else {
						btn_right.setVisibility(View.VISIBLE);
						btn_right.setBackgroundResource(R.drawable.selector_title_share);
						btn_right.setOnClickListener(this);
					}
					
				} else {
					finish();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
			
		case R.id.btn_right:	// 分享
			MobclickAgent.onEvent(context, "sharePicInAttachCenter");
			Intent intent = new Intent(context, ActivityShare.class);
			// The path goes out unchanged; the remote branch never reaches here because it hides
			// this button.
			intent.putExtra("attach_path", img_path);
			intent.putExtra("attach_share", true);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
}
