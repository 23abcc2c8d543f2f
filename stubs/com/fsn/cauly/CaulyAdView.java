/*
 * Stand-in for the Cauly ad SDK's banner view, which no registry here serves. A plain empty View
 * that layouts can hold; it never loads or shows an ad.
 */
package com.fsn.cauly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CaulyAdView extends View {
	public CaulyAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdViewListener(CaulyAdViewListener listener) {
	}
}
