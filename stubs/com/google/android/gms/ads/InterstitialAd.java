/*
 * Stand-in for the Google Mobile Ads interstitial, an ad service that is not rebuilt here. It
 * never has an ad loaded, so the app goes on as it does when no ad comes.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
