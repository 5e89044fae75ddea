package love.staven.crop;

import android.app.Activity;

import java.util.ArrayList;

/**
 * An Activity that tells its listeners when it starts, stops and is destroyed.
 */
public class MonitoredActivity extends Activity {

	private final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();

	public interface LifeCycleListener {
		void onActivityStarted(MonitoredActivity activity);

		void onActivityStopped(MonitoredActivity activity);

		void onActivityDestroyed(MonitoredActivity activity);
	}

	public static class LifeCycleAdapter implements LifeCycleListener {
		public void onActivityStarted(MonitoredActivity activity) {
		}

		public void onActivityStopped(MonitoredActivity activity) {
		}

		public void onActivityDestroyed(MonitoredActivity activity) {
		}
	}

	public void addLifeCycleListener(LifeCycleListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeLifeCycleListener(LifeCycleListener listener) {
		mListeners.remove(listener);
	}

	// Listeners may remove themselves while being told, so a copy is walked.
	private ArrayList<LifeCycleListener> listeners() {
		return new ArrayList<LifeCycleListener>(mListeners);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (LifeCycleListener l : listeners()) {
			l.onActivityStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (LifeCycleListener l : listeners()) {
			l.onActivityStopped(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifeCycleListener l : listeners()) {
			l.onActivityDestroyed(this);
		}
	}
}
