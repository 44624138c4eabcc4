package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the old ad SDK (an ad service, served by no registry): a view of the banner's size
 * that shows a plain "Ad" placeholder once an ad is loaded. It sends nothing anywhere.
 */
public class AdView extends TextView {
	
	private final AdSize adSize;
	
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		setGravity(Gravity.CENTER);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
	}
	
	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("Ad");
	}
	
	public void destroy() {
		//Nothing is held
	}
}
