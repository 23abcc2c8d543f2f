/*
 * Stand-in for the Google Mobile Ads listener, an ad service that is not rebuilt here. The
 * stand-in interstitial never has an ad, so it never calls this.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
