package love.staven.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import love.staven.R;
import love.staven.activity.AudioAddActivity;

/**
 * Running clock of the recording screen. The first count() starts it, the next stops it. While it
 * runs the four digit images show the elapsed time as seconds and hundredths (tens of seconds,
 * seconds, tenths, hundredths) and the split image blinks every half second. count() may come from
 * any thread; the views are only changed on the UI thread.
 */
public class ClockRecord {

	private static final int[] NUM_IMG = { R.drawable.num_0, R.drawable.num_1, R.drawable.num_2,
			R.drawable.num_3, R.drawable.num_4, R.drawable.num_5, R.drawable.num_6,
			R.drawable.num_7, R.drawable.num_8, R.drawable.num_9 };

	private AudioAddActivity activity;
	private Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean running = false;
	private volatile long start, stopped;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			boolean on = running;
			long ms = on ? SystemClock.elapsedRealtime() - start : stopped;
			show(ms, on);
			if (on) {
				handler.postDelayed(this, 10);
			}
		}
	};

	public ClockRecord(AudioAddActivity activity) {
		this.activity = activity;
	}

	public synchronized void count() {
		handler.removeCallbacks(tick);
		if (running) {
			stopped = SystemClock.elapsedRealtime() - start;
			running = false;
		} else {
			start = SystemClock.elapsedRealtime();
			running = true;
		}
		handler.post(tick);
	}

	private void show(long ms, boolean on) {
		// four digits hold at most 99.99 s
		int i = (int) Math.min(ms / 10, 9999);
		activity.img_num_1.setImageResource(NUM_IMG[i / 1000]);
		activity.img_num_2.setImageResource(NUM_IMG[i / 100 % 10]);
		activity.img_num_3.setImageResource(NUM_IMG[i / 10 % 10]);
		activity.img_num_4.setImageResource(NUM_IMG[i % 10]);
		boolean blink = on && (ms / 500) % 2 == 1;
		activity.img_num_split.setBackgroundResource(blink ? R.drawable.num_split2 : R.drawable.num_split);
	}
}
