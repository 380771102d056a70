// Stand-in for the ad service's interstitial ad (the real ad SDK is not served here): loadAd
// reports onAdReady on the main thread, showAd reports onAdPresent. No ad is fetched or drawn.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private InterstitialAdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdReady();
			}
		});
	}

	public void showAd(Activity activity) {
		listener.onAdPresent();
	}
}
