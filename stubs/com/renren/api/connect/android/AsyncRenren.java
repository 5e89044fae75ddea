// Stand-in for the Renren SDK (the network can't be had): publishes a status or a photo into standin.social.SocialStore off the UI thread.
package com.renren.api.connect.android;

import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.photos.PhotoUploadRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadResponseBean;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;

import java.io.File;

import standin.social.SocialStore;

public class AsyncRenren {

	private Renren renren;

	public AsyncRenren(Renren renren) {
		this.renren = renren;
	}

	public void publishStatus(final StatusSetRequestParam param,
			final AbstractRequestListener<StatusSetResponseBean> listener, boolean truncOption) {
		publish(param.status, null, listener, new StatusSetResponseBean());
	}

	public void publishPhoto(PhotoUploadRequestParam param, AbstractRequestListener<PhotoUploadResponseBean> listener) {
		publish(param.caption, param.file, listener, new PhotoUploadResponseBean());
	}

	/**
	 * Unlike the Renren SDK, which sends the request to Renren's servers, this stub only adds the
	 * post to the local SocialStore; with no session it answers onRenrenError.
	 */
	private <T> void publish(final String text, final File picture, final AbstractRequestListener<T> listener,
			final T bean) {
		final String user = SocialStore.userOf(renren.getAccessToken());
		SocialStore.inBackground(new Runnable() {
			@Override
			public void run() {
				if (user == null) {
					listener.onRenrenError(new RenrenError("not signed in"));
					return;
				}
				try {
					SocialStore.add(SocialStore.RENREN, user, text, picture);
					listener.onComplete(bean);
				} catch (Exception e) {
					listener.onFault(e);
				}
			}
		});
	}
}
