/*
 * Drives the home screen: a day counter that can switch to a clock, a button to pick a home photo,
 * and a switcher that slides the note-list and SMS buttons in and out. onCreateView only looks up
 * views. onActivityCreated wires the clicks and calls refreshHomeDisplay, which chooses between
 * the counter and the first-edit prompt using MainApp data. Much of the work is handed to the host
 * activity, which must be an ActivityHome because each of those calls casts getActivity() to it.
 * Opening the note list is guarded by AccessControl, and onActivityResult completes that path once
 * the password screen reports success.
 */
package love.staven.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AnalogClock;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import love.staven.MainApp;
import love.staven.R;
import love.staven.activity.ActivityHome;
import love.staven.activity.ActivityNoteList;
import love.staven.activity.ActivitySMS;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.utils.AccessControl;
import love.staven.utils.Utils;

public class HomeFragment extends Fragment implements View.OnClickListener{

	private AnalogClock analog_clock;
	public TextView txt_days;
	private LinearLayout linear_btn_add,linear_btn_switcher,linear_btn_notepad,linear_btn_sms;
	
	private FrameLayout frame_days_show;
	private ImageView img_bg_clock,img_first_edit,img_switcher;
	
	/**
	 * Each animation is loaded on first use by openSwitcher or closeSwitcher and reused after
	 * that.
	 */
	private Animation anim_left_open = null,anim_right_open = null,anim_left_close = null,anim_right_close = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_home_center, container, false);
		
		analog_clock = (AnalogClock) v.findViewById(R.id.analog_clock);
		txt_days = (TextView) v.findViewById(R.id.txt_days);
		
		linear_btn_add = (LinearLayout) v.findViewById(R.id.linear_btn_add);
		linear_btn_switcher = (LinearLayout) v.findViewById(R.id.linear_btn_switcher);
		linear_btn_notepad = (LinearLayout) v.findViewById(R.id.linear_btn_notepad);
		linear_btn_sms = (LinearLayout) v.findViewById(R.id.linear_btn_sms);
	
	
		img_bg_clock = (ImageView) v.findViewById(R.id.img_bg_clock);
		img_first_edit = (ImageView) v.findViewById(R.id.img_first_edit);
		img_switcher = (ImageView) v.findViewById(R.id.img_switcher);
		
		frame_days_show = (FrameLayout) v.findViewById(R.id.frame_days_show);
	
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		txt_days.setTextColor(MainApp.key.getDaysTxtColor());
		
		//显示自选图片或默认图片
		((ActivityHome) getActivity()).displayAlbumImage(MainApp.key.getAlbumPhotoLocal());
		//事件响应
		linear_btn_add.setOnClickListener(this);
		linear_btn_switcher.setOnClickListener(this);
		linear_btn_notepad.setOnClickListener(this);
		linear_btn_sms.setOnClickListener(this);
		frame_days_show.setOnClickListener(this);
		
		// When isInfoNull is false, the couple and date data count as complete, so the counter is
		// shown.
		if(!MainApp.key.isInfoNull()){
			refreshHomeDisplay(true);
		}else{
			refreshHomeDisplay(false);
		}
	}
	
	/**刷新:首页图片, 文字说明.
	 * @param is_info_full 相关信息(两人及纪念日信息是否完善)是否完善
	 */
	public void refreshHomeDisplay(boolean is_info_full){
		if(is_info_full){
			frame_days_show.setOnLongClickListener(timeLongClick);//启用长按显示时间明细
			img_first_edit.setVisibility(View.GONE);
			txt_days.setVisibility(View.VISIBLE);
			
			//设定恋爱时间及标志文字
			int year = MainApp.user.getYear();
			int month = MainApp.user.getMonth();
			int day = MainApp.user.getDay();
			// The result must be a plain integer string, since Integer.valueOf throws
			// NumberFormatException otherwise. The round trip also normalizes it, so "0042" would
			// show as 42.
			String compute_result = Utils.computeTimeBefore(108, year, month,day, System.currentTimeMillis());
			int all_days = Integer.valueOf(compute_result);
			txt_days.setText(new StringBuilder().append(all_days).toString());
			((ActivityHome) getActivity()).displayStatusText(MainApp.user.getFirstName()+" ♥ "+MainApp.user.getSecondName());
		}else{
			frame_days_show.setOnLongClickListener(null);//清除长按事件监听
			img_first_edit.setVisibility(View.VISIBLE);
			txt_days.setVisibility(View.GONE);
		}
	}
	
	View.OnLongClickListener timeLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			MobclickAgent.onEvent(getActivity(), "longClickTimeDetail");//友盟统计事件分析:时间详细明细查看
			((ActivityHome)getActivity()).displayStatusText(Utils.computeTimeBefore(115,MainApp.user.getYear(),MainApp.user.getMonth(),MainApp.user.getDay(),System.currentTimeMillis()));
			return true;
		}
	};
	
	private void goToNoteList(){
		startActivity(new Intent(getActivity(),ActivityNoteList.class));
		// Collapses the switcher once the note list is launched, so it is not left open when the
		// user comes back.
		closeSwitcher();
	}
	
	private void openSwitcher(){
		// The buttons are made visible before their open animations start, so there is something
		// to animate.
		linear_btn_notepad.setVisibility(View.VISIBLE);
		linear_btn_sms.setVisibility(View.VISIBLE);
		img_switcher.setBackgroundResource(R.drawable.icon_zoom_in);
		if(anim_left_open==null){
			anim_left_open = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_left_open);
		}
		// setAnimation attaches the cached animation, and startNow restarts it from the beginning,
		// so each open plays it again.
		linear_btn_notepad.setAnimation(anim_left_open);
		assert anim_left_open != null;
		anim_left_open.startNow();
		
		if(anim_right_open==null){
			anim_right_open = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_right_open);
		}
		linear_btn_sms.setAnimation(anim_right_open);
		assert anim_right_open != null;
		anim_right_open.startNow();
	}
	
	private void closeSwitcher(){
		img_switcher.setBackgroundResource(R.drawable.icon_zoom_out);
		if(anim_left_close==null){
			anim_left_close = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_left_close);
		}
		linear_btn_notepad.setAnimation(anim_left_close);
		linear_btn_notepad.startAnimation(anim_left_close);
		// Setting the listener on every call replaces the earlier one, so each close animation
		// hides its button only once. The button stays visible while the animation runs and turns
		// GONE only when it ends.
		anim_left_close.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				linear_btn_notepad.clearAnimation();
				linear_btn_notepad.setVisibility(View.GONE);
			}
		});
		
		
		if(anim_right_close==null){
			anim_right_close = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_right_close);
		}
		linear_btn_sms.setAnimation(anim_right_close);
		linear_btn_sms.startAnimation(anim_right_close);
		anim_right_close.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
				
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				linear_btn_sms.clearAnimation();
				linear_btn_sms.setVisibility(View.GONE);
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_days_show:
			// The first-edit prompt is visible only while the info is incomplete, so a tap then
			// starts editing instead of switching the clock.
			if(img_first_edit.getVisibility()==View.VISIBLE){
				((ActivityHome) getActivity()).firstEdit();
			}else{
				// Otherwise the tap switches between the day counter with the names and the analog
				// and digital clocks. The visibility of img_bg_clock tells which one is showing.
				if(img_bg_clock.getVisibility()==View.VISIBLE){
					img_bg_clock.setVisibility(View.GONE);
					analog_clock.setVisibility(View.GONE);
					((ActivityHome)getActivity()).hideDigitalClock();
					
					txt_days.setVisibility(View.VISIBLE);
					//显示两人姓名
					((ActivityHome)getActivity()).displayStatusText(MainApp.user.getFirstName()+" ♥ "+MainApp.user.getSecondName());
				}else{
					MobclickAgent.onEvent(getActivity(), "singleClickTimeClock");//友盟统计事件分析:首页单击分享时间中心区显示模拟时钟
					
					img_bg_clock.setVisibility(View.VISIBLE);
					analog_clock.setVisibility(View.VISIBLE);
					((ActivityHome)getActivity()).showDigitalClock();
					txt_days.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.linear_btn_add:
			MobclickAgent.onEvent(getActivity(), "addHomePhoto");//友盟统计事件分析:添加首页相片次数
			
			((ActivityHome) getActivity()).is_avatar = false;
			((ActivityHome) getActivity()).photo_w = MainApp.key.getScreenWidth();
		    ((ActivityHome) getActivity()).photo_h = (int) (((ActivityHome) getActivity()).photo_w * 0.5625f);	
		    ((ActivityHome) getActivity()).showChooseDialog();
			break;
		case R.id.linear_btn_switcher://开关
			// Whether the switcher is open is read from the notepad button, which turns GONE only
			// when its close animation ends. A tap during that animation therefore counts as open
			// and closes it again.
			if(linear_btn_notepad.getVisibility()==View.GONE){
				openSwitcher();
			}else{
				closeSwitcher();
			}
			break;
		case R.id.linear_btn_notepad:
			// The request code must match the one checked in onActivityResult. Without access, the
			// password screen comes first and the note list opens only after it returns.
			if(!AccessControl.canAccess(getActivity(), 0)){
				AccessControl.goToEnterPassword(getActivity(), RequestCode.ACC_NOTE_LIST);
			}else{
				goToNoteList();
			}
			break;
		case R.id.linear_btn_sms:
			// Unlike the note list, SMS opens with no access check.
			startActivity(new Intent(getActivity(),ActivitySMS.class));
			closeSwitcher();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a passed password check for the note list opens it. Any other result leaves the
		// screen unchanged.
		if(resultCode == ResultCode.PSD_OK){
			switch (requestCode) {
			case RequestCode.ACC_NOTE_LIST:
				goToNoteList();
				break;
			}
		}
	}
}
