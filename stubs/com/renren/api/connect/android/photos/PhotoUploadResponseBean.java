// Stand-in for the Renren SDK: the answer to a published photo.
package com.renren.api.connect.android.photos;

public class PhotoUploadResponseBean {
}
