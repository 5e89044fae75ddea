package love.staven.utils;

import android.os.Environment;

/**
 * State of the SD card that holds the app's folders.
 */
public class SdCardManager {

	public static boolean isSDCardOK() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when the card can still take size more bytes.
	 */
	public static boolean isAvaiableSpace(long size) {
		return isSDCardOK() && Environment.getExternalStorageDirectory().getUsableSpace() > size;
	}
}
