// Stand-in for the location SDK (a location service): the listener the location client reports to.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
