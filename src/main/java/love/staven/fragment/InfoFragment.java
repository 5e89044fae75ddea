/*
 * Shows and edits the couple's profile on the home screen: both avatars, the two names, the
 * partner's phone, the first day and the user's sex. onCreateView binds the views, and
 * onActivityCreated loads the stored avatars and album photo and wires the listeners. The edit
 * button switches role. refreshInfoPage(false) fills the form read-only from MainApp.user and
 * installs an unlock listener. reEditPersonalInfo puts saveInfoListener back, either straight away
 * or after the password result arrives in onActivityResult. The date picker fills save_year,
 * save_month and save_day, and saving will not go ahead while any of them is still 0.
 */
package love.staven.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;

import love.staven.MainApp;
import love.staven.R;
import love.staven.activity.ActivityHome;
import love.staven.model.LTUserInfo;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;
import love.staven.utils.AccessControl;
import love.staven.utils.Utils;
import love.staven.widget.WidgetUpdater;

// 首页 - 信息栏
public class InfoFragment extends Fragment{

	private RadioGroup radio_group_sex;
	public ImageView img_avatar_man, img_avatar_woman;
	private RelativeLayout relative_choose_first_day;
	private EditText edit_name_my, edit_name_other, edit_phone_other;
	private TextView txt_first_day;
	private Button btn_info_edit;
	
	// 一些要临时保存的数据，用于再次修改
	private boolean is_man = true; // 是否为男生，默认true
	/**
	 * The chosen first day, with a 1-based month. A 0 in any part means no date is set, which
	 * blocks saving. The values come from the date picker or from refreshInfoPage(false).
	 */
	private int save_year = 0, save_month = 0, save_day = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_home_info, container, false);
		
		radio_group_sex = (RadioGroup)v.findViewById(R.id.radio_group_sex);
		img_avatar_man = (ImageView)v.findViewById(R.id.img_avatar_man);
		img_avatar_woman = (ImageView)v.findViewById(R.id.img_avatar_woman);
		relative_choose_first_day = (RelativeLayout)v.findViewById(R.id.relative_choose_first_day);
		edit_name_my = (EditText)v.findViewById(R.id.edit_name_my);
		edit_name_other = (EditText)v.findViewById(R.id.edit_name_other);
		edit_phone_other = (EditText)v.findViewById(R.id.edit_phone_other);
		txt_first_day = (TextView)v.findViewById(R.id.txt_first_day);
		btn_info_edit = (Button)v.findViewById(R.id.btn_info_edit);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化调取头像信息
		String avatarManPath = MainApp.key.getAvatarManLocal();
		String avatarWomanPath = MainApp.key.getAvatarWomanLocal();
		((ActivityHome)getActivity()).displayAlbumImage(MainApp.key.getAlbumPhotoLocal());
		// An avatar is replaced only when a path is stored and that file exists on disk; otherwise
		// the layout's default image stays.
		if (!TextUtils.isEmpty(avatarManPath) && new File(avatarManPath).exists())
			img_avatar_man.setBackgroundDrawable(new BitmapDrawable(avatarManPath));
		if (!TextUtils.isEmpty(avatarWomanPath) && new File(avatarWomanPath).exists())
			img_avatar_woman.setBackgroundDrawable(new BitmapDrawable(avatarWomanPath));
		
		// 选择性别
		radio_group_sex.setOnCheckedChangeListener(chooseSex);
		// 选择头像男生
		img_avatar_man.setOnClickListener(chooseAvatar);
		// 选择头像女生
		img_avatar_woman.setOnClickListener(chooseAvatar);
		// 保存按钮
		btn_info_edit.setOnClickListener(saveInfoListener);
		// 选择时间
		relative_choose_first_day.setOnClickListener(chooseDate);
	}
	
	// 选择日期
	View.OnClickListener chooseDate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 首先是读取已存信息
			int year = MainApp.user.getYear();
			// The stored month is 1-based but DatePickerDialog expects 0-based, so a stored 3
			// (March) opens the picker on 2.
			int month = MainApp.user.getMonth() - 1;
			int day = MainApp.user.getDay();
			// Year 0 means no date has been saved yet, so the dialog opens on today instead;
			// Calendar.MONTH is already 0-based, so it needs no shift.
			if (year == 0) {
				Calendar ca = Calendar.getInstance();
				year = ca.get(Calendar.YEAR);
				month = ca.get(Calendar.MONTH);
				day = ca.get(Calendar.DAY_OF_MONTH);
			}
			
			new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Converts the picker's 0-based month back to 1-based: picking March arrives
					// as 2 and is kept as 3.
					// The date is kept and shown only when Utils.isDateBeforeNow accepts it;
					// otherwise only a toast is shown.
					if (Utils.isDateBeforeNow(year, monthOfYear + 1, dayOfMonth)) {
						save_year = year;
						save_month = monthOfYear + 1;
						save_day = dayOfMonth;
						// Shown as year-month-day with no zero padding, so March 7 appears with
						// month 3 and day 7.
						txt_first_day.setText(new StringBuilder().append(save_year).append("-").append(save_month).append("-").append(save_day).toString());
					} else
						MainApp.toast(R.string.tips_date_before);
				}
			}, year, month, day).show();
		}
	};
	
	// 选择性别
	RadioGroup.OnCheckedChangeListener chooseSex = new RadioGroup.OnCheckedChangeListener() {
				// An unknown id leaves is_man as it was but still calls changeSex with that value.
				// The check call in refreshInfoPage also fires this listener whenever it changes
				// the selection, so loading the page writes the sex too.
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.radio_man:
						is_man = true;
						break;
					case R.id.radio_woman:
						is_man = false;
						break;
					}
					MainApp.key.changeSex(is_man);
				}
			};
	
	// 选择男方或女方头像
	View.OnClickListener chooseAvatar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logs an analytics event and sets ActivityHome's avatar flag and square size before
			// opening the chooser, so those fields are already set when showChooseDialog runs.
			MobclickAgent.onEvent(getActivity(), "addAvatar");
			((ActivityHome)getActivity()).is_avatar = true;
			// 头像大小
			((ActivityHome) getActivity()).photo_w = getResources().getDimensionPixelSize(R.dimen.avatar_w);
			((ActivityHome) getActivity()).photo_h = ((ActivityHome) getActivity()).photo_w;
			// 进入弹窗
			switch (v.getId()) {
			// position_avatar tells ActivityHome which avatar is being replaced: 0 for the man's,
			// 1 for the woman's.
			case R.id.img_avatar_man:
				((ActivityHome) getActivity()).position_avatar = 0;
				((ActivityHome) getActivity()).showChooseDialog();
				break;
			case R.id.img_avatar_woman:
				((ActivityHome) getActivity()).position_avatar = 1;
				((ActivityHome) getActivity()).showChooseDialog();
				break;
			}
		}
	};
	
	//保存基本信息
	private View.OnClickListener saveInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in a fixed order: own name, other name, phone, date, then phone format.
			// The first failure shows its toast and returns, and nothing is saved.
			String name_my = edit_name_my.getText().toString();
			String name_other = edit_name_other.getText().toString();
			String phone_other = edit_phone_other.getText().toString();
			if (TextUtils.isEmpty(name_my)) {
				MainApp.toast(R.string.tips_need_name_a);
				return;
			}
			if (TextUtils.isEmpty(name_other)) {
				MainApp.toast(R.string.tips_need_name_b);
				return;
			}
			if (TextUtils.isEmpty(phone_other)) {
				MainApp.toast(R.string.tips_need_phone);
				return;
			}
			// Any zero part means no date was picked in this session and none was loaded by
			// refreshInfoPage(false).
			if (save_year == 0 || save_month == 0 || save_day == 0) {
				MainApp.toast(R.string.tips_need_date);
				return;
			}
			// 这里检验手机号码的正确性
			if (!Utils.isMobileNO(phone_other)) {
				MainApp.toast(R.string.tips_need_right_number);
				return;
			}
			// 应用保存
			MainApp.key.saveUserInfo(new LTUserInfo(name_my, name_other, phone_other, save_year, save_month, save_day, is_man));
			// 刷新
			refreshInfoPage(false);
			// The refreshInfoPage(false) call above refills the fields from MainApp.user and
			// replaces the button listener. The form is locked again until editing is unlocked.
			MainApp.toast(R.string.tips_save_succ);
			// 编辑完应该刷新首页信息
			((ActivityHome)getActivity()).homeFragment.refreshHomeDisplay(true);
			// 还要更新Widget
			WidgetUpdater.updateAllWidgets(getActivity());
			// 备份一份用户信息
			Utils.saveUserInfoProperties(new LTUserInfo(name_my, name_other, phone_other, save_year, save_month, save_day, is_man));
		}
	};
	
	/**
	 * is_new true clears and enables the form for first entry. false shows the stored profile
	 * read-only and makes the button ask for access before editing. Only the false branch reloads
	 * save_year, save_month, save_day and the sex selection.
	 */
	public void refreshInfoPage(boolean is_new) {
		if (is_new) {
			// 第一次的编辑
			btn_info_edit.setText(R.string.home_info_save);
			// 设置可编辑
			edit_name_my.setEnabled(true);
			edit_name_other.setEnabled(true);
			edit_phone_other.setEnabled(true);
			relative_choose_first_day.setEnabled(true);
			// 清空布局
			edit_name_my.setText("");
			edit_name_other.setText("");
			edit_phone_other.setText("");
			txt_first_day.setText("");
			// 标题修改
			((ActivityHome)getActivity()).setTitleText(getString(R.string.title_edit_info));
		} else {
			// 读取到的编辑
			btn_info_edit.setText(R.string.home_info_edit);
			// Title
			((ActivityHome)getActivity()).displayStatusText(new StringBuilder().append(MainApp.user.getFirstName()).append(" ♥ ").append(MainApp.user.getSecondName()).toString());
			// 设置不可编辑
			edit_name_my.setEnabled(false);
			edit_name_other.setEnabled(false);
			edit_phone_other.setEnabled(false);
			relative_choose_first_day.setEnabled(false);
			// 恢复原数据
			edit_name_my.setText(MainApp.user.getFirstName());
			edit_name_other.setText(MainApp.user.getSecondName());
			edit_phone_other.setText(MainApp.user.getPhoneNumber());
			// The sex comes from MainApp.key.getLtUserInfo(), while every other field comes from
			// MainApp.user.
			radio_group_sex.check(MainApp.key.getLtUserInfo().isMan() ? R.id.radio_man : R.id.radio_woman);
			// Reloading the saved date lets a later save go through without picking the date
			// again.
			save_year = MainApp.user.getYear();
			save_month = MainApp.user.getMonth();
			save_day = MainApp.user.getDay();
			txt_first_day.setText(new StringBuilder().append(save_year).append("-").append(save_month).append("-").append(save_day).toString());
			// 解除编辑
			btn_info_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Level 3 access unlocks editing at once. Otherwise the password screen is
					// opened for a result, and onActivityResult picks it up from there.
					if(AccessControl.canAccess(getActivity(), 3)) {
						reEditPersonalInfo();
					}
					else {
						//跳转到输入密码界面
						AccessControl.goToEnterPassword(getActivity(), RequestCode.ACC_PERSON_INFO);
					}
				}
			});
			// 标题修改
			((ActivityHome)getActivity()).setTitleText(getString(R.string.title_check_info));
		}
	}
	
	// 确认为可编辑
	private void reEditPersonalInfo() {
		// Only unlocks the fields and puts saveInfoListener back; the field contents stay as
		// refreshInfoPage last filled them.
		MainApp.toast(R.string.tips_can_reedit);
		// 重置按钮
		btn_info_edit.setText(R.string.home_info_save);
		// 设置可编辑
		edit_name_my.setEnabled(true);
		edit_name_other.setEnabled(true);
		edit_phone_other.setEnabled(true);
		relative_choose_first_day.setEnabled(true);
		// 设置为保存新的数据
		btn_info_edit.setOnClickListener(saveInfoListener);
		// 标题修改
		((ActivityHome)getActivity()).setTitleText(getString(R.string.title_edit_info));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Editing reopens only when a passed password check comes back for the personal info.
		// Every other combination is ignored.
		switch (resultCode) {
		case ResultCode.PSD_OK:
			switch (requestCode) {
			case RequestCode.ACC_PERSON_INFO:
				reEditPersonalInfo();
				break;
			}
			break;
		}
	}
}
