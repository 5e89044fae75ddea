// Stand-in for the ads SDK (an ad service): the banner, an empty view.
package net.youmi.android.diy.banner;

import android.content.Context;
import android.view.View;

public class DiyBanner extends View {

	public DiyBanner(Context context, DiyAdSize size) {
		super(context);
	}
}
