/*
 * Shows a grid of expressions and returns the one tapped to the caller. init sets up the adapter
 * and starts ExpressionTask. The task lists the expression folder off the main thread, takes a
 * count from the last file name and reads rows from DbExpression with that count. Its result fills
 * the adapter and hides the loading text. A tap finishes the screen with ResultCode.EXPRESSION_OK
 * and the expression's name.
 */
package love.staven.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import love.staven.R;
import love.staven.adapter.ExpressionAdapter;
import love.staven.database.DbExpression;
import love.staven.model.Expression;
import love.staven.model.ResultCode;
import love.staven.utils.Constant;
import love.staven.utils.Utils;

public class ExpressionActivity extends BaseActivity {

	/**
	 * Shown until ExpressionTask delivers its list, then hidden in onPostExecute.
	 */
	private TextView txt_loading;
	private ExpressionAdapter adapter;

	@Override
	protected int getLayoutXML() {
		return R.layout.activity_expression;
	}

	@Override
	protected void initTitle() {
		Button btn_left = (Button) find(R.id.btn_left);
		TextView txt_title = (TextView) find(R.id.txt_title);
		txt_title.setText(R.string.title_expression);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void init() {
		GridView grid_expression = (GridView) find(R.id.grid_expression);
		txt_loading = (TextView) find(R.id.txt_loading);
		adapter = new ExpressionAdapter(context);
		grid_expression.setAdapter(adapter);
		// The task fills the adapter later; until then the grid is empty and taps have nothing to
		// pick.
		initExpressions();
		grid_expression.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(context, "chooseOneExpression");
				Intent data = new Intent(context, ActivityNoteEdit.class);
				// The position maps straight into the adapter, so the grid must show the adapter's
				// items in their stored order.
				data.putExtra("expression_name", adapter.getOneExpression(position).getName());
				// EXPRESSION_OK carries the chosen name under "expression_name". The caller must
				// check for EXPRESSION_OK, not RESULT_OK.
				setResult(ResultCode.EXPRESSION_OK, data);
				finish();
			}
		});
	}

	private void initExpressions() {
		ExpressionTask task = new ExpressionTask();
		task.execute();
	}

	private class ExpressionTask extends AsyncTask<String, Integer, ArrayList<Expression>> {

		@Override
		protected ArrayList<Expression> doInBackground(String... params) {
			ArrayList<Expression> expressions = new ArrayList<Expression>();
			File dir = new File(Constant.DIR_EXPRESSION);
			File[] files = dir.listFiles();
			// A missing or empty folder has no expressions to offer.
			if (files == null || files.length == 0) {
				return expressions;
			}
			// listFiles keeps no order, so the files are sorted: the last name sets the count
			// passed to the query below.
			Arrays.sort(files);
			String lastFileName = files[files.length - 1].getName();
			// The digits run from just after the first "f" up to index 4. For "f012.png", indexOf
			// gives 0, so substring(1, 4) is "012", which getIntegerWithoutZeroHead turns into the
			// count.
			int count = Utils.getIntegerWithoutZeroHead(lastFileName.substring(lastFileName.indexOf("f") + 1, 4));
			Cursor cursor = DbExpression.getIntance(context).getExpressionList(count);
			while (cursor.moveToNext()) {
				expressions.add(new Expression(cursor));
			}
			// The cursor is closed here after all rows are read into Expression objects, so no
			// Expression may still need it.
			cursor.close();
			return expressions;
		}

		@Override
		protected void onPostExecute(ArrayList<Expression> result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the adapter and the loading label can be touched here.
			adapter.addAll(result);
			txt_loading.setVisibility(View.GONE);
		}
	}
}
