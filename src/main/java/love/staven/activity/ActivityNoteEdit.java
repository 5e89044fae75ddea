/*
 * Edits one love note, either a new one or one loaded from the database by the id in the launching
 * intent, and saves it back through DbNote. init reads the intent flags and fills the text fields.
 * It then builds a two-page pager of media buttons, whose icons are tinted after a short delay to
 * show which attachments exist. Each button starts a child screen for a result, and
 * onActivityResult stores the returned path and updates the matching have_* flag and icon. The
 * paths, flags and expression name are written into a NoteLove on save, and leaving by back or the
 * left button asks for confirmation first.
 */
package love.staven.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import love.staven.MainApp;
import love.staven.R;
import love.staven.adapter.CustomPagerAdapter;
import love.staven.adapter.MediaButtonAdapter;
import love.staven.database.DbExpression;
import love.staven.database.DbNote;
import love.staven.method.DialogCallback;
import love.staven.method.HandleTime;
import love.staven.model.DialogInfo;
import love.staven.model.NoteLove;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.utils.Constant;
import love.staven.utils.DialogHandler;
import love.staven.utils.Utils;

public class ActivityNoteEdit extends BaseActivity implements View.OnClickListener{
	/**
	 * Number of pages in the media pager. With three buttons per page, the four icons fill page 0
	 * (expression, image, record) and the first cell of page 1 (video).
	 */
	private static final int PAGE_SIZE = 2;
	
	private ImageView img_arrow_right,img_arrow_left;
	private ViewPager pager_media;
	
	private EditText note_edit_title,note_edit_content;
	
	/**
	 * Attachment paths start empty for a new note. They are replaced from the stored note when
	 * editing, and from each child screen's result, and go unchanged into the saved note.
	 */
	private String imagePaths="";
	private String audioPath="";
	private String videoPath="";
	/**
	 * Expression shown on the first media button. f000 is the default until a stored note or the
	 * expression picker replaces it.
	 */
	private String expression_name="f000";
	/**
	 * Captured once, when this activity instance is created, and saved as the note's creation time
	 * next to the save-time timestamp.
	 */
	private String time_create=Utils.getFormatedDate(System.currentTimeMillis());
	
	private String note_content="";
	/**
	 * Filled in init from the user's year, month and day. days must hold decimal digits because
	 * save passes it to Integer.valueOf.
	 */
	private String days;
	private int year,month,day;
	
	/**
	 * Last animation built by displayExpressionImage for a multi-frame expression.
	 */
	private AnimationDrawable animDrawable=null;
	
	/**
	 * is_new and note_id come from the intent, and note_id stays 0 for a new note. The have_*
	 * flags are 0 or 1 and decide both the tinted icons and what the saved note records.
	 */
	private boolean is_new=true;
	private boolean is_from_widget=false;
	private int note_id=0;
	private int have_image=0,have_record=0,have_video=0;
	
	/**
	 * Icons in pager order: index 0 is the expression placeholder, then image, record and video.
	 * initMediaButtons slices this array three per page.
	 */
	private int[] mediaBtnImgIds=new int[]{
			R.drawable.f000_1,
			R.drawable.icon_mark_image,
			R.drawable.icon_mark_record,
			R.drawable.icon_mark_video
	};

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_note_edit;
	}
	
	@Override
	protected void initTitle() {
		Button btn_left=(Button) find(R.id.btn_left);
		Button btn_right=(Button) find(R.id.btn_right);
		TextView txt_title=(TextView) find(R.id.txt_title);
		txt_title.setText(R.string.title_note_edit);
		btn_left.setOnClickListener(this);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.selector_title_save);
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// note_id is read only when editing an existing note, so a new note keeps 0.
		is_new=getIntent().getBooleanExtra("note_is_new", true);
		is_from_widget=getIntent().getBooleanExtra("is_from_widget", false);
		if(!is_new){
			note_id=getIntent().getIntExtra("note_id", 0);
		}
		note_edit_title=(EditText) find(R.id.note_edit_title);
		note_edit_content=(EditText) find(R.id.note_edit_content);
		img_arrow_right=(ImageView) find(R.id.img_arrow_right);
		img_arrow_left=(ImageView) find(R.id.img_arrow_left);
		pager_media=(ViewPager) find(R.id.pager_media);
		
		year=MainApp.user.getYear();
		month=MainApp.user.getMonth();
		day=MainApp.user.getDay();
		// Computed once from the user's date and the current time, and reused unchanged at save.
		days=Utils.computeTimeBefore(108, year, month, day,System.currentTimeMillis());
		
		if(!is_new){
			initEditData(note_id);
		}else{
			// A new note gets default text from HandleTime only when both of the user's names are
			// set; otherwise the content starts blank.
			if(Utils.isNull(MainApp.user.getFirstName())||Utils.isNull(MainApp.user.getSecondName())){
				note_edit_content.setText("");
			}else{
				note_content=HandleTime.getDefaultInfo(context);
				note_edit_content.setText(note_content);
			}
		}
		
		// Runs after initEditData, so the delayed showMedias sees the loaded flags and expression
		// name.
		initMediaButtons();
	}
	
	private void initMediaButtons(){
		CustomPagerAdapter adapter=new CustomPagerAdapter();
		pager_media.setAdapter(adapter);
		GridView grid;
		MediaButtonAdapter grid_adapter;
		
		View v=null;
		ArrayList<Integer> imgIds;
		ArrayList<View> views=new ArrayList<View>();
		int size=3;
		for(int i=0;i<PAGE_SIZE;i++){
			v=LayoutInflater.from(context).inflate(R.layout.item_pager_media, null);
			grid=(GridView) v.findViewById(R.id.grid_media);
			grid_adapter=new MediaButtonAdapter(context);
			grid.setAdapter(grid_adapter);
			imgIds=new ArrayList<Integer>();
			
			for(int j=0;j<size;j++){
				// p indexes mediaBtnImgIds. Page 0 gets p = 0, 1, 2; page 1 gets p = 3, 4, 5, of
				// which only 3 exists, so the second grid holds just the video icon.
				int p=i*size+j;
				if(p<mediaBtnImgIds.length)imgIds.add(mediaBtnImgIds[p]);
			}
			
			grid_adapter.removeAll();
			grid_adapter.addAll(imgIds);
			
			// Each listener keeps its page number so a click can be mapped back to a single
			// button.
			grid.setOnItemClickListener(new GridItemClick(i));

			views.add(v);
		}
		adapter.removeAll();
		adapter.addAll(views);
		
		// delay until the grid children have been laid out
		Handler handler=new Handler(){
			public void handleMessage(Message msg){
				showMedias();
			}
		};
		// showMedias runs once, 300 ms after setup, because setImageInGridView looks up pager and
		// grid children by position.
		handler.sendEmptyMessageDelayed(0, 300);
		
		pager_media.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The arrows point toward the other page. Page 0 shows only the right arrow, page
				// 1 only the left, and any other position shows both.
				switch(position){
				case 0:
					img_arrow_left.setVisibility(View.GONE);
					img_arrow_right.setVisibility(View.VISIBLE);
					break;
				case 1:
					img_arrow_left.setVisibility(View.VISIBLE);
					img_arrow_right.setVisibility(View.GONE);
					break;
				default:
					img_arrow_left.setVisibility(View.VISIBLE);
					img_arrow_right.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	private void showMedias(){
		// The slots follow mediaBtnImgIds: page 0 slot 1 is image, page 0 slot 2 is record, and
		// page 1 slot 0 is video.
		if(have_image==1){
			setImageInGridView(0,1,getResources().getDrawable(R.drawable.icon_mark_image_green));
		}
		if(have_record==1){
			setImageInGridView(0,2,getResources().getDrawable(R.drawable.icon_mark_record_green));
		}
		if(have_video==1){
			setImageInGridView(1,0,getResources().getDrawable(R.drawable.icon_mark_video_green));
		}
		displayExpressionImage(expression_name);
	}
	
	private void openExpressionEdit(){
		String exFilePath=Constant.DIR_CACHE+"lt_expression_17_106.zip";
		
		// The expression screen opens in every case. The tips toast appears first when the cached
		// archive is missing, or when the expression folder cannot be listed or holds fewer than
		// 200 files.
		if(new File(exFilePath).exists()){
			File[] files=new File(Constant.DIR_EXPRESSION).listFiles();
			if(files==null||files.length<200){
				MainApp.toast(R.string.dialog_expression_tips);
			}
		}else{
			MainApp.toast(R.string.dialog_expression_tips);
		}
		
		Intent intent=new Intent(context,ExpressionActivity.class);
		startActivityForResult(intent, RequestCode.EXPRESSION);
	}
	
	private void openImageEdit(){
		Intent intent=new Intent(context,ImageAddActivity.class);
		// Each child screen receives the current path so it can show the existing attachment, and
		// it returns the new path under the same extra key.
		intent.putExtra("image_path", imagePaths);
		startActivityForResult(intent, RequestCode.IMAGE_ADD);
	}
	
	private void openAudioEdit(){
		Intent intent=new Intent(context,AudioAddActivity.class);
		intent.putExtra("audio_path", audioPath);
		startActivityForResult(intent, RequestCode.AUDIO_ADD);
	}
	
	private void openVideoEdit(){
		Intent intent=new Intent(context,VideoAddActivity.class);
		intent.putExtra("video_path", videoPath);
		startActivityForResult(intent, RequestCode.VIDEO_ADD);
	}
	
	private void initEditData(int id){
		// Audio and video paths are copied only when their flag is 1, so a note with have_record 0
		// keeps audioPath empty.
		NoteLove note=DbNote.getIntance(context).getOneNote(id);
		
		note_edit_title.setText(note.getTitle());
		note_edit_content.setText(note.getContent());
		have_image=note.getHave_image();
		have_record=note.getHave_record();
		have_video=note.getHave_video();
		imagePaths=note.getImages();
		expression_name=note.getExpression();
		
		if(have_record==1)audioPath=note.getRecord();
		if(have_video==1)videoPath=note.getVideo();
	}
	
	private void displayExpressionImage(String ex_name){
		// Frame count recorded in the database for this expression. More than one frame means an
		// animation.
		int count=DbExpression.getIntance(context).getOneExpressionCount(ex_name);

		Drawable drawable;
		String filePath;
		
		if(count>1){
			animDrawable=new AnimationDrawable();
			// Frames are files named ex_name_1.png up to ex_name_count.png. For example, f001 with
			// count 3 loads f001_1.png, f001_2.png and f001_3.png, each shown for 150 ms and
			// looping. A missing file becomes the default f000_1 frame, so the frame count stays
			// the same.
			for(int i=0;i<count;i++){
				filePath=Constant.DIR_EXPRESSION+ex_name+"_"+(i+1)+".png";
				if(new File(filePath).exists()){
					drawable=Drawable.createFromPath(filePath);
				}else{
					drawable=getResources().getDrawable(R.drawable.f000_1);
				}
				animDrawable.addFrame(drawable, 150);
			}
			animDrawable.setOneShot(false);
			setImageInGridView(0,0,animDrawable);
			animDrawable.start();
		}else{
			// A count of 0 or 1 shows the single file ex_name.png, or the default icon when that
			// file is absent.
			filePath=Constant.DIR_EXPRESSION+ex_name+".png";
			if(new File(filePath).exists()){
				drawable=Drawable.createFromPath(filePath);
			}else{
				drawable=getResources().getDrawable(R.drawable.f000_1);
			}
			setImageInGridView(0,0,drawable);
			
		}
	}
	
	private void setImageInGridView(int pagerIndex,int childIndex,Drawable drawable){
		// pagerIndex picks the pager's child view, which is one inflated page, and childIndex
		// picks the grid cell inside it. The drawable becomes that cell image's background.
		GridView grid=(GridView) pager_media.getChildAt(pagerIndex).findViewById(R.id.grid_media);
		ImageView img=(ImageView) grid.getChildAt(childIndex).findViewById(R.id.img_media);
		img.setBackgroundDrawable(drawable);
	}
	
	private class GridItemClick implements AdapterView.OnItemClickListener{
		private int page;
		
		public GridItemClick(int page){
			this.page=page;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The key is page + position*3. Page 0 cells 0, 1 and 2 give 0 (expression), 3 (image)
			// and 6 (audio); page 1 cell 0 gives 1 (video). Any other key does nothing.
			switch(page+position*3){
			case 0:
				openExpressionEdit();
				break;
			case 1:
				openVideoEdit();
				break;
			case 3:
				openImageEdit();
				break;
			case 6:
				openAudioEdit();
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_left:
			showBackAlertDialog();
			break;
		case R.id.btn_right:
			String title=note_edit_title.getText().toString();
			note_content=note_edit_content.getText().toString();
			// Title and content must both be non-empty. A failed check shows a toast and leaves
			// the screen open without saving.
			if(TextUtils.isEmpty(title)){
				MainApp.toast(R.string.note_error_need_title);
				break;
			}
			if(TextUtils.isEmpty(note_content)){
				MainApp.toast(R.string.note_error_need_content);
				break;
			}
			
			// The note is stamped with today's date as yyyy-MM-dd and with days parsed as an
			// integer; Integer.valueOf throws NumberFormatException on non-numeric text. It also
			// gets the user's date as year-month-day with month and day passed through
			// Utils.format, the creation time from construction, and the current time.
			NoteLove note=new NoteLove(MainApp.user.getFirstName(), MainApp.user.getSecondName(),
					1, title, note_content, expression_name, have_image, have_record,
					have_video, imagePaths, audioPath, videoPath,
					new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()),
					Integer.valueOf(days),String.valueOf(year)+"-"+Utils.format(month)+
					"-"+Utils.format(day),time_create,Utils.getFormatedDate(System.currentTimeMillis()));
			
			// Passes !is_new together with note_id, so DbNote can tell an edit of note_id apart
			// from a new note (false, with id 0).
			DbNote.getIntance(context).addOneNote(note, !is_new, note_id);
			
			// When launched from the widget, the note list is started explicitly before this
			// screen finishes.
			if(is_from_widget){
				startActivity(new Intent(context, ActivityNoteList.class));
			}
			
			// ActivityNoteList treats NOTE_LIST as a saved note and reloads its list.
			setResult(ResultCode.NOTE_LIST);
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code pairs with one result code. Any other result leaves the state unchanged.
		switch(requestCode){
		case RequestCode.EXPRESSION:
			if(resultCode==ResultCode.EXPRESSION_OK){
				// The result intent is read without a null check, so each child screen must return
				// data along with its OK code.
				expression_name=data.getStringExtra("expression_name");
				displayExpressionImage(expression_name);
			}
			break;
		case RequestCode.IMAGE_ADD:
			if(resultCode==ResultCode.IMAGES_OK){
				int resId;
				imagePaths=data.getStringExtra("image_path");
				// An empty path list clears the image flag and restores the grey icon; any paths
				// set the flag and show the green one.
				if(Utils.isNull(imagePaths)){
					have_image=0;
					resId=R.drawable.icon_mark_image;
				}else{
					have_image=1;
					resId=R.drawable.icon_mark_image_green;
				}
				
				setImageInGridView(0,1,getResources().getDrawable(resId));
			}
			break;
		case RequestCode.AUDIO_ADD:
			if(resultCode==ResultCode.AUDIO_OK){
				int resId;
				audioPath=data.getStringExtra("audio_path");
				// A recording counts as attached only when the returned path names an existing
				// file, so a deleted file resets have_record to 0.
				if(new File(audioPath).exists()){
					have_record=1;
					resId=R.drawable.icon_mark_record_green;
				}else{
					have_record=0;
					resId=R.drawable.icon_mark_record;
				}
				
				setImageInGridView(0,2,getResources().getDrawable(resId));
			}
			break;
		case RequestCode.VIDEO_ADD:
			if(resultCode==ResultCode.VIDEO_OK){
				int resId;
				videoPath=data.getStringExtra("video_path");
				// Same rule as audio: the video flag and green icon depend on the returned file
				// existing.
				if(new File(videoPath).exists()){
					have_video=1;
					resId=R.drawable.icon_mark_video_green;
				}else{
					have_video=0;
					resId=R.drawable.icon_mark_video;
				}
				
				setImageInGridView(1,0,getResources().getDrawable(resId));
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		showBackAlertDialog();
	}
	
	private void showBackAlertDialog(){
		// Confirming finishes without saving, and cancelling keeps the editor open. No result is
		// set, so the caller gets the default cancelled result and does not reload its list.
		DialogHandler.showAlertDialog(context,
				new DialogInfo(getString(R.string.tips_title), getString(R.string.note_abort_edit_tips),
						getString(R.string.app_ok),null), new DialogCallback() {
					
					@Override
					public void onOK() {
						finish();
					}
					
					@Override
					public void onCancel() {
					}
		});
	}
	
}
