// Stand-in for the ad service's banner view (the real ad SDK is not served here): an empty view.
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}
}
