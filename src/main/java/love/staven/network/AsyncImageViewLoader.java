package love.staven.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture from a URL off the UI thread and sets it on the view. A view reused for another
 * URL in the meantime (list rows) keeps the later one.
 */
public class AsyncImageViewLoader {

	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageViewLoader(Context context) {
	}

	public void load(final String url, final ImageView view) {
		view.setTag(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = download(url);
				if (bmp == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bmp);
						}
					}
				});
			}
		}).start();
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
