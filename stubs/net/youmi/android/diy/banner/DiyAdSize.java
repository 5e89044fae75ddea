// Stand-in for the ads SDK (an ad service): the banner sizes the app asks for.
package net.youmi.android.diy.banner;

public enum DiyAdSize {
	SIZE_MATCH_SCREENx32
}
