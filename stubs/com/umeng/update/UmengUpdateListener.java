// Stand-in for the update service SDK (an update service): the listener a version check answers.
package com.umeng.update;

public interface UmengUpdateListener {

	/** status 0 newer version, 1 none, 2 no Wi-Fi, 3 timeout. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
