// Stand-in for the Renren SDK: a photo to publish with its caption.
package com.renren.api.connect.android.photos;

import java.io.File;

public class PhotoUploadRequestParam {
	public final File file;
	public final String caption;

	public PhotoUploadRequestParam(File file, String caption) {
		this.file = file;
		this.caption = caption;
	}
}
