package love.staven.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import love.staven.R;
import love.staven.fragment.MdayListFragment;
import love.staven.model.RequestCode;
import love.staven.model.ResultCode;

public class ActivityMemorialDay extends BaseActivity implements
		View.OnClickListener {

	private MdayListFragment mdayListFragment = null;

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_memorial_day;
	}

	@Override
	protected void initTitle() {
		Button btn_left = (Button) find(R.id.btn_left);
		Button btn_right = (Button) find(R.id.btn_right);
		TextView txt_title = (TextView) find(R.id.txt_title);
		txt_title.setText(R.string.title_memorial_day);
		btn_left.setOnClickListener(this);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.selector_title_add);
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void init() {
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is kept in a field so a saved edit can refresh it. After a recreation the
		// restored fragment is kept, and no second one is added.
		mdayListFragment = (MdayListFragment) fm.findFragmentById(R.id.frame_mday_list);
		if (mdayListFragment == null) {
			mdayListFragment = new MdayListFragment();
			fm.beginTransaction().add(R.id.frame_mday_list, mdayListFragment)
					.commit();
		}
	}

	/**
	 * The position is sent as mday_id, which the edit screen uses as the record id when is_new is
	 * false.
	 */
	public void enterMDayEdit(boolean is_new, int position) {
		Intent intent = new Intent(context, ActivityMDayEdit.class);
		intent.putExtra("is_new", is_new);
		intent.putExtra("mday_id", position);
		startActivityForResult(intent, RequestCode.MDAY_EDIT);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_left:
			handleBackPress();
			break;
		case R.id.btn_right:
			MobclickAgent.onEvent(context, "addOneMemorialDay");
			// A new entry passes id 0, the same default the edit screen reads when none is given.
			enterMDayEdit(true, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked; request code MDAY_EDIT is not compared.
		switch (resultCode) {
		// a memorial day was saved in ActivityMDayEdit
		case ResultCode.MDAY_LIST:
			mdayListFragment.refreshData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	public void handleBackPress() {
		finish();
	}

}
