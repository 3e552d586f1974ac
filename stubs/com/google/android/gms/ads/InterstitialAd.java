// Stand-in for the Google Mobile Ads SDK, which no registry here serves: loadAd stands for a load
// that finished (no network); show spends the ad and logs it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) {}

	/**
	 * The ID is dropped here, whereas the real InterstitialAd keeps it.
	 */
	public void setAdUnitId(String adUnitId) {}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		Log.i("InterstitialAd", "interstitial shown");
	}
}
