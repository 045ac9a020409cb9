/*
 * Stand-in for the ad SDK's banner view (an ad service is not rebuilt here): a plain grey box of
 * banner height that loads nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setBackgroundColor(Color.DKGRAY);
		this.adSize = adSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), adSize.getHeight());
	}

	public void loadAd(AdRequest request) {
	}

}
