/*
 * Stand-in for the ad platform's connection (an SDK that no registry serves). It is not the
 * ad service: it connects to nothing and shows a plain notice where the offers list would be.
 */
package com.waps;

import android.content.Context;
import android.widget.Toast;

public class AppConnect {
	private static AppConnect instance;

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void showOffers(Context context) {
		Toast.makeText(context, "精品推荐（广告服务替身，无推荐内容）", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void finalize() {
		instance = null;
	}
}
