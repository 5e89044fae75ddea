// Stand-in for the feedback SDK (a feedback service): a plain screen to write feedback on; nothing is sent.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("意见反馈");
		EditText input = new EditText(this);
		input.setHint("请写下您的意见");
		layout.addView(title);
		layout.addView(input);
		setContentView(layout);
	}
}
