/*
 * Lets the user pick a background style from a grid whose cells are drawables named in the
 * bg_img_names string array. The adapter turns each name into a drawable id while binding a cell.
 * A tap stores the tapped position through MainApp.key, returns RESULT_OK and closes the screen.
 * The result carries no data, so the caller has to read the stored position itself.
 */
package love.staven.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import love.staven.MainApp;
import love.staven.R;

public class StyleChooseActivity extends BaseActivity{
	
	private GridView grid_styles;

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_style_choose;
	}

	@Override
	protected void initTitle() {
		Button btn_left = (Button) find(R.id.btn_left);
		TextView txt_title = (TextView) find(R.id.txt_title);
		txt_title.setText(R.string.title_style_choose);
		
		btn_left.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void init() {
		grid_styles = (GridView) find(R.id.grid_styles);
		
		BgStyleAdapter adapter = new BgStyleAdapter();
		grid_styles.setAdapter(adapter);
		
		grid_styles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is the index into bg_img_names, so tapping the third cell
				// saves 2.
				MainApp.key.saveBgStylePosition(position);
				
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	private class BgStyleAdapter extends BaseAdapter{

		/**
		 * Read once when the adapter is created; its length sets the number of cells.
		 */
		private String[] bgImgNames = getResources().getStringArray(R.array.bg_img_names);

		@Override
		public int getCount() {
			return bgImgNames.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BgStyleViewHolder holder;
			if(convertView == null){
				holder = new BgStyleViewHolder();
				// Inflated without a parent, so the row root's layout attributes are not applied
				// against the grid.
				convertView = LayoutInflater.from(context).inflate(R.layout.list_row_bg_style, null);
				holder.item_bg_style = (LinearLayout) convertView.findViewById(R.id.item_bg_style);
				convertView.setTag(holder);
			} else {
				holder = (BgStyleViewHolder) convertView.getTag();
			}
			// The name is resolved as a drawable in this package on every bind; a name with no
			// such drawable resolves to id 0.
			holder.item_bg_style.setBackgroundResource(getResources().getIdentifier(bgImgNames[position] , "drawable", getPackageName()));
			return convertView;
		}
		
		private class BgStyleViewHolder{
			private LinearLayout item_bg_style;
		}
		
	}
}
