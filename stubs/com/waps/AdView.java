/*
 * Stand-in for the ad platform's banner (an SDK that no registry serves). It fetches no ads:
 * it puts a plain placeholder line into the given container.
 */
package com.waps;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView {
	private final Context context;
	private final LinearLayout container;

	public AdView(Context context, LinearLayout container) {
		this.context = context;
		this.container = container;
	}

	public void DisplayAd(int refreshSeconds) {
		TextView banner = new TextView(context);
		banner.setText("广告位（广告服务替身）");
		banner.setBackgroundColor(Color.LTGRAY);
		banner.setTextColor(Color.BLACK);
		container.addView(banner);
	}
}
