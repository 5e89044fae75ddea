/*
 * Shows one stored note read-only. init reads the note id from the launching intent, and
 * initNoteData loads that note from the database and fills the views: an animated or static
 * expression, media buttons, and either an image pager with arrows and radio-button indicators or
 * a plain title banner. Taps on this activity play the audio through a MediaPlayer tracked by
 * is_playing, open the video in another app, start the edit screen, or send the note to the YNote
 * app. initNoteData runs in init before any tap can reach the handlers that read note, imagePaths
 * and the media paths. After the edit screen returns NOTE_LIST, the note is reloaded, and
 * is_reedited makes handleBackPress pass that code back to this screen's caller.
 */
package love.staven.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.note.sdk.openapi.IYNoteAPI;
import com.youdao.note.sdk.openapi.SendNoteRequest;
import com.youdao.note.sdk.openapi.YNoteAPIFactory;
import com.youdao.note.sdk.openapi.YNoteAttachment;
import com.youdao.note.sdk.openapi.YNoteContent;
import com.youdao.note.sdk.openapi.YNoteImageContent;
import com.youdao.note.sdk.openapi.YNotePlainTextContent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import love.staven.MainApp;
import love.staven.R;
import love.staven.adapter.CustomPagerAdapter;
import love.staven.database.DbExpression;
import love.staven.database.DbNote;
import love.staven.model.NoteLove;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.utils.Constant;
import love.staven.utils.Utils;

/**
 * 查看日记内容界面
 */
public class ActivityNoteDetail extends BaseActivity implements View.OnClickListener{
	private Button btn_note_sound,btn_note_video;
	private TextView txt_note_bar_title,txt_note_bar_time,txt_note_title,txt_note_time;
	private EditText txt_note_content;
	private RadioGroup group_indicator;
	private ImageView img_arrow_left,img_arrow_right,img_note_expression;
	private AnimationDrawable animDrawable;
	private RelativeLayout relative_note_images,relative_note_banner;
	private ViewPager pager_note_images;
	private CustomPagerAdapter adapter;
	private NoteLove note;
	private int note_id;
	private IYNoteAPI ynoteApi;
	private String[] imagePaths;
	private String audioPath,videoPath;
	
	private MediaPlayer mediaPlayer;
	private boolean is_reedited,is_playing,have_image,is_resave;
	
	/**
	 * Start state: no player, no animation, empty media paths and every flag false, so the first
	 * cloud tap is allowed to send the note.
	 */
	public ActivityNoteDetail(){
		this.mediaPlayer = null;
		this.animDrawable = null;
		this.note_id = 0;
		this.audioPath = "";
		this.videoPath = "";
		this.is_reedited = false;
		this.is_playing  = false;
		this.have_image = false;
		this.is_resave = false;
		this.ynoteApi = null;
	}
	
	@Override
	protected int getLayoutXML() {
		return R.layout.activity_note_detail;
	}

	@Override
	protected void initTitle() {
		Button btn_left = (Button)find(R.id.btn_left);
		Button btn_right = (Button)find(R.id.btn_right);
		TextView txt_title = (TextView)find(R.id.txt_title);
		txt_title.setText(R.string.title_note_detail);
		btn_left.setOnClickListener(this);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.selector_title_edit);
		btn_right.setOnClickListener(this);		
	}

	@Override
	protected void init() {
		// note_id falls back to 0 when the extra is missing; the same id is given to the edit
		// screen and used for the reload after editing.
		this.note_id = getIntent().getIntExtra("note_id", 0);
		
		btn_note_sound = (Button)find(R.id.btn_note_sound);
		btn_note_video = (Button)find(R.id.btn_note_video);
		Button btn_note_cloud = (Button)find(R.id.btn_note_cloud);
		txt_note_bar_title = (TextView)find(R.id.txt_note_bar_title);
		txt_note_bar_time  = (TextView)find(R.id.txt_note_bar_time);
		txt_note_title = (TextView)find(R.id.txt_note_title);
		txt_note_time  = (TextView)find(R.id.txt_note_time);
		txt_note_content = (EditText)find(R.id.txt_note_content);
		img_arrow_left = (ImageView)find(R.id.img_arrow_left);
		img_arrow_right = (ImageView)find(R.id.img_arrow_right);
		img_note_expression = (ImageView)find(R.id.img_note_expression);
		relative_note_images = (RelativeLayout)find(R.id.relative_note_images);
		relative_note_banner = (RelativeLayout)find(R.id.relative_note_banner);
		pager_note_images = (ViewPager)find(R.id.pager_note_images);
		group_indicator = (RadioGroup)find(R.id.group_indicator);
		
		// Only the cloud button gets its listener here; the sound and video buttons get theirs in
		// initNoteData, and only when the note has that kind of file.
		btn_note_cloud.setOnClickListener(this);
		
		initNoteData(this.note_id);		
	}
	
	/**
	 * 初始化日记数据
	 * @param _id
	 */
	private void initNoteData(int _id){
		
		// This also runs again from onActivityResult after an edit, so the 0 and 1 branches below
		// each set both visibility states instead of relying on the layout defaults.
		note = DbNote.getIntance(context).getOneNote(_id);		
		txt_note_content.setText(note.getContent());
		//加载表情，判断表情属于帧动画还是静态图
		String ex_name = note.getExpression();
		// The count is the number of frames stored for this expression name: a count of 3 loads
		// ex_name_1.png to ex_name_3.png from DIR_EXPRESSION, while 1 or 0 loads ex_name.png.
		int count = DbExpression.getIntance(context).getOneExpressionCount(ex_name);
		if(count > 1){
			//帧动画表情
			animDrawable = new AnimationDrawable();
			Drawable drawable = null;
			for(int i=0;i<count;i++){
				String filePath = Constant.DIR_EXPRESSION+ex_name+"_"+(i+1)+".png";
				if(new File(filePath).exists()){
					drawable = Drawable.createFromPath(filePath);
				}else{
				    // A missing frame is replaced with the default f000_1 drawable, so the number
				    // of frames and the timing stay the same.
				    drawable = getResources().getDrawable(R.drawable.f000_1);
				}
				// Each frame lasts 150 ms, and setOneShot(false) repeats the sequence, so a
				// three-frame expression loops every 450 ms.
				animDrawable.addFrame(drawable,150);
			}
			animDrawable.setOneShot(false);
			img_note_expression.setBackgroundDrawable(animDrawable);
			animDrawable.start();			
		}else{
			//静态图
			Drawable drawable = null;
			String filePath = Constant.DIR_EXPRESSION + ex_name + ".png";
			if(new File(filePath).exists()){
				drawable = Drawable.createFromPath(filePath);
			}else{
			    drawable = getResources().getDrawable(R.drawable.f000_1);
			}
			img_note_expression.setBackgroundDrawable(drawable);
		}
						
		//音频文件
		switch(note.getHave_record()){
		case 0:
			//无音频文件			
			audioPath = "";
			btn_note_sound.setVisibility(View.GONE);
			break;
		case 1:
			//有音频文件
			audioPath = note.getRecord();
			btn_note_sound.setVisibility(View.VISIBLE);
			btn_note_sound.setOnClickListener(this);
			break;
		default:
			break;
		}
		
		//视频文件
		switch(note.getHave_video()){
		case 0://无视频文件
			videoPath = "";
			btn_note_video.setVisibility(View.GONE);
			break;
		case 1://有视频文件
			videoPath = note.getVideo();
			btn_note_video.setVisibility(View.VISIBLE);
			btn_note_video.setOnClickListener(this);
			break;
		default:
			break;
		}
		
		//图片和文本内容
		switch(note.getHave_image()){
		// Without images, the title and modification time go into the banner; with images, they go
		// into the bar over the pager, so only one pair of text views is filled.
		case 0://无图
			have_image = false;
			relative_note_images.setVisibility(View.GONE);
			relative_note_banner.setVisibility(View.VISIBLE);
			txt_note_title.setText(note.getTitle());
			txt_note_time.setText(note.getTime_modify());
			break;
		case 1://有图
			have_image = true;
			relative_note_images.setVisibility(View.VISIBLE);
			relative_note_banner.setVisibility(View.GONE);
			txt_note_bar_title.setText(note.getTitle());
			txt_note_bar_time.setText(note.getTime_modify());
			
			// Image paths are stored as one semicolon-separated string, so "a.png;b.png" gives two
			// pages. With a single path both arrows are hidden; otherwise the pager starts on page
			// 0, so only the right arrow shows.
			imagePaths = note.getImages().split(";");			
			if(imagePaths.length < 2){
				img_arrow_left.setVisibility(View.GONE);
				img_arrow_right.setVisibility(View.GONE);
			}else{
				img_arrow_left.setVisibility(View.GONE);
				img_arrow_right.setVisibility(View.VISIBLE);
			}
			
			adapter = new CustomPagerAdapter();
			pager_note_images.setAdapter(adapter);
			adapter.removeAll();
			adapter.addAll(initImageViews());
			
			pager_note_images.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// The arrows follow the position. With three images, position 1 shows both
					// arrows and position 2 shows only the left one. The indicator at the same
					// index is then checked; getChildAt gives null when no indicators were added
					// for a single image.
					if(position > 0){
						img_arrow_left.setVisibility(View.VISIBLE);						
					}else{
						img_arrow_left.setVisibility(View.GONE);
					}
					
					if(position == (imagePaths.length - 1) ){
						img_arrow_right.setVisibility(View.GONE);
					}else{
						img_arrow_right.setVisibility(View.VISIBLE);
					}
					
					View v = group_indicator.getChildAt(position);
					if(v != null){
						((RadioButton)v).setChecked(true);
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			
			// The first indicator is checked directly here, because the listener only updates
			// indicators when a page is selected.
			pager_note_images.setCurrentItem(0);
			View v = group_indicator.getChildAt(0);
			if(v != null){
				((RadioButton)v).setChecked(true);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Inflates one page per path, in order. A file that exists is drawn as a bitmap and, when
	 * tapped, opens ImagePreviewActivity with its absolute path. A missing file shows
	 * image_not_found and has no tap action. The indicator group is cleared first so a reload does
	 * not add a second set, and indicators are added only for two or more pages.
	 */
	private ArrayList<View> initImageViews(){
		ArrayList<View> views = new ArrayList<View>();		
		group_indicator.removeAllViews();
		for(int i=0;i<imagePaths.length;i++){
			View view = LayoutInflater.from(context).inflate(R.layout.pager_images, null);
			ImageView image = (ImageView)view.findViewById(R.id.pager_item_image);
			final File  file  = new File(imagePaths[i]);
			if(file.exists()){
				image.setBackgroundDrawable(new BitmapDrawable(file.getAbsolutePath()));
				image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ImagePreviewActivity.class);
						intent.putExtra("image_path",file.getAbsolutePath());
						startActivity(intent);
					}
				});
			}else{
				image.setBackgroundResource(R.drawable.image_not_found);				
			}
			
			views.add(view);
		}
		if(views.size() > 1){
			addIndicators(views.size());
		}
		return views;
	}
	
	/**
	 * Adds size radio buttons with the default button image removed, so only the selector
	 * background shows. Each one is a w by w square with a margin of w on every side, where w is
	 * the indicator_round_w dimension in pixels. Because they sit in a RadioGroup, checking one
	 * unchecks the others.
	 */
	private void addIndicators(int size){
		for(int i=0;i<size;i++){
			RadioButton btn = new RadioButton(context);
			btn.setBackgroundResource(R.drawable.selector_check_indi);
			btn.setButtonDrawable(null);
			int w = getResources().getDimensionPixelSize(R.dimen.indicator_round_w);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(w, w);
			lp.setMargins(w, w, w, w);
			group_indicator.addView(btn, lp);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_left:
			handleBackPress();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(context,ActivityNoteEdit.class);
			intent.putExtra("note_is_new", false);
			intent.putExtra("note_id", note_id);
			// The reply is handled in onActivityResult by result code only.
			startActivityForResult(intent,RequestCode.NOTE_EDIT);
			break;
		case R.id.btn_note_sound:
			//播放音频文件
			if(!TextUtils.isEmpty(audioPath)){
				File file = new File(audioPath);
				if(file.exists()){
					if(is_playing){
						//正在播放，要停止播放
						stopPlaying();
						mediaPlayer.stop();
				        mediaPlayer.reset();
				        mediaPlayer.release();						
					}else{
						//按钮变为暂停按钮
						btn_note_sound.setBackgroundResource(R.drawable.btn_sound_pause);
						mediaPlayer = new MediaPlayer();
						try {
							mediaPlayer.setDataSource(audioPath);
							mediaPlayer.prepare();
					        mediaPlayer.start();
					        // On natural end the button and the flag go back to the play state and the
					        // player is released, so the next tap starts a new player.
					        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									stopPlaying();
									mp.release();
								}
							});
					        is_playing = true;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A clip the player cannot open is let go and the button shows play again.
						if(!is_playing){
							stopPlaying();
							mediaPlayer.release();
						}
					}										
				}else{
					MainApp.toast(R.string.tips_no_file);
				}
			}
			break;
		case R.id.btn_note_video:
			//播放视频文件
		    if(Utils.isFileExist(videoPath)){		    	
			    Intent intentVideo = new Intent(Intent.ACTION_VIEW);
			    // The video path is turned into a file URI and offered with ACTION_VIEW to any app
			    // that handles video/mp4.
			    intentVideo.setDataAndType(Uri.parse("file://" + videoPath), "video/mp4");
			    startActivity(intentVideo);	
		    }else{
		    	MainApp.toast(R.string.tips_no_file);
		    }			
			break;
		case R.id.btn_note_cloud:
			//发送到有道云笔记
			MobclickAgent.onEvent(context, "sendToYNote");
			// The API object is fetched again on every tap, and the app is registered only when it
			// is not registered yet.
			ynoteApi= YNoteAPIFactory.getYNoteAPI(context, "YOUR_YNOTE_APP_KEY");
			if (ynoteApi.isYNoteAppInstalled()) {
				if (ynoteApi.isYNoteAppSupportAPI()) {
					if (!ynoteApi.isRegistered()) {
						ynoteApi.registerApp();						
					}
					//has installed ynote app
					if(is_resave){
						MainApp.toast(R.string.ynote_resave_tips);
					}else{
						MainApp.toast(R.string.ynote_saving);
						sendNoteToYNote();	
						is_resave = true;
					}																																																																														
				} else {
					//current ynote app version not support api
					MainApp.toast(R.string.ynote_need_app_new);
				}
			} else {
				//need install YNote
				MainApp.toast(R.string.ynote_need_app);
			}
			break;
		default:
			break;
		}
	}
	
	//发送日记内容到有道云记
	private void sendNoteToYNote() {
		// The content is built in this order: expression image, plain text, note images, then the
		// audio and video attachments. For an animated expression only its first frame,
		// ex_name_1.png, is sent, following the naming used in initNoteData. Images are added only
		// when have_image is set, and the media paths are empty when the note has no such file.
		YNoteContent mContent = new YNoteContent();

		mContent.setTitle(note.getTitle());
		//日记表情
		String ex_name = note.getExpression();
		int count = DbExpression.getIntance(context).getOneExpressionCount(ex_name);
		if(count > 1){
			ex_name = ex_name+"_1";
		}else{
			ex_name = note.getExpression();
		}
		mContent.addObject(new YNoteImageContent(Constant.DIR_EXPRESSION+ex_name+".png"));
		
        mContent.addObject(new YNotePlainTextContent(note.getContent()));								

		//图片：如果日记包含图片,逐个添加图片路径上传
		if(have_image){
			for (String path : imagePaths) {
				mContent.addObject(new YNoteImageContent(path));
			}
		}

		//////////////////////////////////////音频///////////////////////////////

		if(!Utils.isNull(audioPath))
		{
			mContent.addObject(new YNoteAttachment(audioPath));
		}

		//////////////////////////////////////视频///////////////////////////////

		if(!Utils.isNull(videoPath))
		{
			mContent.addObject(new YNoteAttachment(videoPath));
		}

		SendNoteRequest request = new SendNoteRequest();
		request.setYNoteContent(mContent);
		ynoteApi.sendRequest(request);
		// This event is logged as soon as sendRequest returns; no reply from the note app is
		// checked here.
		MobclickAgent.onEvent(context, "sendToYNoteSucc");
	}
	
	/**
	 * Resets only the button image and the flag; releasing the player is left to the callers.
	 */
	private void stopPlaying(){
        btn_note_sound.setBackgroundResource(R.drawable.btn_sound_play);
		is_playing = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// The edit screen reports a saved change with NOTE_LIST; the request code NOTE_EDIT is not
		// checked. The note is reloaded and is_reedited makes this screen pass the code on to its own
		// caller.
		if(resultCode == ResultCode.NOTE_LIST){
			initNoteData(note_id);
			// When the reloaded note has images, initNoteData has already built a new adapter, and
			// this refreshes that one.
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}			
			is_reedited = true;
		}
	}
	
	@Override
	public void onBackPressed() {
		handleBackPress();
	}
	
	/**
	 * back按键和tilte的back按钮的操作是一样的
	 */
	private void handleBackPress(){
		// The player is stopped while it is playing.
		if(mediaPlayer != null && is_playing){
			mediaPlayer.stop();
	        mediaPlayer.reset();
	        mediaPlayer.release();
		}			
		if(is_reedited){
			// This reuses the result code this screen receives from the edit screen, so the caller
			// can treat NOTE_LIST as "note changed" and reload.
			setResult(ResultCode.NOTE_LIST);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The looping expression animation is stopped when the screen is destroyed; a static
		// expression leaves animDrawable null, and the null check covers that case.
		if(animDrawable != null){
			animDrawable.stop();
		}		
	}
}
