/*
 * Lets the user record one video with the system camera, play or pause it inline, delete it, and
 * hand its path back to the caller. The "video_path" extra seeds video_file, and haveVideo, set
 * from whether that file exists, chooses the grid's button set and what a tap on position 0 does.
 * A finished recording and a confirmed delete both rebuild the buttons through initMediaButtons.
 * isPlaying lets the first button swap between its play and pause icons. Leaving by either title
 * button or by back always returns VIDEO_OK with the file path, or with an empty string when no
 * file exists.
 */
package love.staven.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import love.staven.MainApp;
import love.staven.R;
import love.staven.adapter.MediaButtonAdapter;
import love.staven.method.DialogCallback;
import love.staven.model.DialogInfo;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.utils.Constant;
import love.staven.utils.DialogHandler;
import love.staven.utils.Utils;

/**
 * 添加录像
 */
public class VideoAddActivity extends BaseActivity implements View.OnClickListener {

	private GridView grid_video_btns;		// 按钮
	private MediaButtonAdapter adapterBtn;	// 按钮适配器
	
	// 初始按钮：拍摄视频
	private static final int[] initBtnIds = {  
		R.drawable.icon_title_add_click      
	};
	
	// yes按钮：播放视频，删除视频
	private static final int[] yesBtnIds = {  
		R.drawable.btn_sound_play,      
		R.drawable.ico_trash
	};
	
	/**
	 * Points at the existing video or, after addOneVideo, at the file the camera is asked to
	 * write.
	 */
	private File video_file = null;	// 录像文件
	private boolean haveVideo = false;	// 是否已添加过了
	private boolean isPlaying = false;	// 是否正在播放
	
	private TextView txt_video_create;
	private TextView txt_video_size;
	
	private VideoView view_video;		// 视频播放组件
	private ImageView img_video_empty;	// 空视频
	private Button btn_right;
	
	@Override
	protected int getLayoutXML() {
		return R.layout.activity_video_add;
	}
	
	@Override
	protected void initTitle() {
		Button btn_left 	= (Button) find(R.id.btn_left);
		btn_right			= (Button) find(R.id.btn_right);
		TextView txt_title 	= (TextView) find(R.id.txt_title);
		txt_title.setText(R.string.title_video_add);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.selector_title_ok);
		
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void init() {
		String path = getIntent().getStringExtra("video_path");
		
		grid_video_btns	= (GridView) find(R.id.grid_video_btns);
		view_video 		= (VideoView) find(R.id.view_video);
		img_video_empty	= (ImageView) find(R.id.img_video_empty);
		txt_video_size	= (TextView) find(R.id.txt_video_size);
		txt_video_create= (TextView) find(R.id.txt_video_create);
		
		// initVideoFile has to run first, because initMediaButtons reads haveVideo to pick its
		// buttons.
		initVideoFile(path);
		initMediaButtons();
		
		view_video.setOnClickListener(this);
	}
	
	/** 初始化视频文件 */
	private void initVideoFile(String path){
		video_file = new File(path);
		if(video_file.exists()){
			haveVideo = true;
			img_video_empty.setVisibility(View.GONE);
			view_video.setVisibility(View.VISIBLE);
		} else {
			haveVideo = false;
			img_video_empty.setVisibility(View.VISIBLE);
			view_video.setVisibility(View.GONE);
		}
	}
	
	/** 初始化按钮 */
	private void initMediaButtons(){
		// A new adapter and a new listener are set on every call, so each rebuild replaces the old
		// grid contents.
		adapterBtn = new MediaButtonAdapter(context);
		grid_video_btns.setAdapter(adapterBtn);
		
		ArrayList<Integer> ids = new ArrayList<Integer>();
		int[] mids;
		if(haveVideo){	// 已存在录像
			mids = yesBtnIds;
			
			// This loads the path into the inline player; the labels show the file's last-modified
			// time and its length.
			view_video.setVideoPath(video_file.getAbsolutePath());
			txt_video_create.setText(Utils.getFormatedDate(video_file.lastModified()));
			txt_video_size.setText(Utils.getDataSizeTxt(video_file.length()));
		} else {		// 不存在录像
			mids = initBtnIds;
		}
		
		for (Integer mediaId : mids) {
			ids.add(mediaId);
		}
		adapterBtn.removeAll();
		adapterBtn.addAll(ids);
		grid_video_btns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions follow the drawable arrays: with a video, 0 toggles play and pause and
				// 1 deletes; without one, 0 starts recording and there is no cell 1.
				switch (position) {
				case 0:
					if(haveVideo){
						if(isPlaying){
							pausePlayVideo();
						} else {
							startPlayVideo();
						}
					} else {
						addOneVideo();
					}
					break;
					
				case 1:
					showDeleteDialog();
					break;
					
				default:
					break;
				}
			}
		});
	}
	
	private void showDeleteDialog(){
		DialogHandler.showAlertDialog(context,
				new DialogInfo(getString(R.string.tips_alert),
						getString(R.string.dialog_content_video_delete),
						getString(R.string.dialog_btn_delete), null),
				new DialogCallback() {
					@Override
					public void onOK() {
						// Playback is stopped before the file is removed, and the grid is then
						// rebuilt around the record button.
						if(isPlaying){
							stopPlayVideo();
						}
						if(video_file.exists()){
							video_file.delete();
							haveVideo = false;
						}
						view_video.setVisibility(View.GONE);
						img_video_empty.setVisibility(View.VISIBLE);
						
						initMediaButtons();
						txt_video_create.setText("");
						txt_video_size.setText("");
					}

					@Override
					public void onCancel() {
						
					}
				});
	}
	
	/** 更改按钮对应位置图片 */
	private void setButtonBgImage(int position, int resId){
		// The icon is changed directly on the grid's child view rather than through the adapter.
		ImageView img = (ImageView) grid_video_btns.getChildAt(position).findViewById(R.id.img_media);
		img.setBackgroundResource(resId);
	}
	
	/** 开始播放 */
	private void startPlayVideo(){
		if(view_video != null){
			// A paused video resumes where it was; a stopped one (position 0) is loaded again.
			if(view_video.getCurrentPosition() == 0){
				view_video.setVideoPath(video_file.getAbsolutePath());
			}
			view_video.start();
		
			isPlaying = true;
			setButtonBgImage(0, R.drawable.btn_sound_pause);		// 更改播放按钮
			// The listener is set again on each start. When playback ends, stopping the player
			// makes getCurrentPosition report 0, so the next start reloads the file.
			view_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {	// 播放完毕
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVideo();
				}
			});
		}
	}
	
	/** 暂停播放 */
	private void pausePlayVideo(){
		if(view_video != null){
			view_video.pause();
			isPlaying = false;
			setButtonBgImage(0, R.drawable.btn_sound_play);
		}
	}
	
	/** 停止播放 */
	private void stopPlayVideo(){
		if(view_video != null){
			view_video.stopPlayback();
			isPlaying = false;
			setButtonBgImage(0, R.drawable.btn_sound_play);
		}
	}
	
	/** 拍摄录像 */
	private void addOneVideo(){
		MobclickAgent.onEvent(context, "addOneVideo");
		
		MainApp.toast(R.string.note_add_video_tips);
		// The timestamp in the name gives each recording a new file in Constant.DIR_FILE, and
		// video_file is replaced before the camera returns.
		video_file = new File(Constant.DIR_FILE + "video_" + Utils.getFormatedTimestamp() + ".mp4");
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		Uri uri = Uri.fromFile(video_file);// 保存录像
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);// 设置录像质量。0—最低质量，1—高质量
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, RequestCode.VIDEO);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_video:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// setData alone would clear the MIME type
			intent.setDataAndType(Uri.fromFile(video_file), "video/*");
			startActivity(intent);
			break;

		case R.id.btn_left:
			handleBackpress();
			break;

		case R.id.btn_right:
			handleBackpress();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case RequestCode.VIDEO:
			// Only RESULT_OK marks the video as present. After a cancel, video_file still names
			// the unwritten file and the grid is left unchanged.
			if (resultCode == RESULT_OK) {
				haveVideo = true;
				img_video_empty.setVisibility(View.GONE);
				view_video.setVisibility(View.VISIBLE);
				initMediaButtons();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		handleBackpress();
	}
	
	/** 设置返回结果 */
	private void handleBackpress(){
		if(view_video != null){
			if(isPlaying){
				pausePlayVideo();
			}
		}
		
		// An empty path tells the caller there is no video; VIDEO_OK is returned in both cases.
		String videoPath = "";
		// Because existence is checked again here, a cancelled recording or a deleted video also
		// yields the empty path.
		if(video_file.exists()){
			videoPath = video_file.getAbsolutePath();
		}
		Intent intent = new Intent();
		intent.putExtra("video_path", videoPath);
		setResult(ResultCode.VIDEO_OK, intent);
		finish();
	}

}
