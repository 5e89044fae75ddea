// Stand-in for the location SDK (a location service): the client's options; only the scan span and the address type matter here.
package com.baidu.location;

public class LocationClientOption {

	private int scanSpan;
	private String addrType = "";

	/** Milliseconds between two reports while started; under 1000 reports once per request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	int getScanSpan() {
		return scanSpan;
	}

	/** "all" looks up the address too. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	String getAddrType() {
		return addrType;
	}

	// The device's own last known position is used as it is, so these change nothing.
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}

	public void setProdName(String prodName) {
	}
}
