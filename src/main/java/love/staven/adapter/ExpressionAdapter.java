/*
 * Shows Expression entries as grid cells, each drawn from a PNG thumbnail in the expression
 * directory. For each cell getView asks DbExpression how many rows share the entry's name and uses
 * that count to choose the file name to load.
 */
package love.staven.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import love.staven.R;
import love.staven.database.DbExpression;
import love.staven.model.Expression;
import love.staven.utils.Constant;
import love.staven.utils.ImageUtils;

public class ExpressionAdapter extends BaseAdapter {

	private ArrayList<Expression> datas;
	private Context context;

	public ExpressionAdapter(Context context) {
		super();
		this.context = context;
		datas = new ArrayList<Expression>();
	}

	/**
	 * Unlike the other adapters' addAll, this replaces the current contents instead of appending.
	 */
	public void addAll(ArrayList<Expression> datas) {
		this.datas.clear();
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * Callers use this to get the model object, because getItem returns only the position.
	 */
	public Expression getOneExpression(int p) {
		return datas.get(p);
	}

	@Override
	public int getCount() {
		return datas.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		ExpressionViewHolder holder;
		if (view == null) {
			holder = new ExpressionViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.grid_item_expression, null);
			holder.item_expression = (ImageView) view
					.findViewById(R.id.item_expression);
			view.setTag(holder);
		} else
			holder = (ExpressionViewHolder) view.getTag();

		Expression expression = datas.get(position);
		String ex_name;
		// A database count runs on every bind; when more than one entry has the name, the "_1"
		// file is used. For example "smile" with a count of 2 loads "smile_1.png", while a count
		// of 0 or 1 loads "smile.png".
		if (DbExpression.getIntance(context).getOneExpressionCount(
				expression.getName()) > 1) {
			ex_name = expression.getName() + "_1";
		} else
			ex_name = expression.getName();

		// The bitmap from ImageUtils is wrapped in a drawable and set as the background, not as
		// the image source.
		holder.item_expression
				.setBackgroundDrawable(new BitmapDrawable(ImageUtils
						.getThumbBitmap(Constant.DIR_EXPRESSION + ex_name + ".png")));

		return view;
	}

	private static class ExpressionViewHolder {
		private ImageView item_expression;
	}

}
