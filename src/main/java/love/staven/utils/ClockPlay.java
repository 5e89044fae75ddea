package love.staven.utils;

import love.staven.activity.AudioAddActivity;

/**
 * Running clock of the playback: the same display as the recording clock, started and stopped by
 * count() from the UI thread.
 */
public class ClockPlay extends ClockRecord {

	public ClockPlay(AudioAddActivity activity) {
		super(activity);
	}
}
