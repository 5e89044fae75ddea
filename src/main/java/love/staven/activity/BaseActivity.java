/*
 * Base for the app's screens. onCreate sets the layout from getLayoutXML unless it returns 0,
 * stores the activity as context, then calls initTitle before init, so subclasses can bind views
 * and use context in both. Each resume and pause is reported to the analytics agent.
 */
package love.staven.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity {
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getLayoutXML() != 0) {
            setContentView(getLayoutXML());
        }
        context = this;
        initTitle();
        init();
    }

    protected View find(int id) {
        return this.findViewById(id);
    }

    protected abstract int getLayoutXML();

    protected abstract void initTitle();

    protected abstract void init();

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
}
