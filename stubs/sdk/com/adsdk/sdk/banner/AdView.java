// Stand-in for the Mobfox SDK's banner AdView: starts loading when built and succeeds when it has
// a publisher id, else finds no ad; the banner is a plain coloured view with the network's name.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

public class AdView extends TextView implements Ad {
	private AdListener listener;
	private boolean released;

	public AdView(Context context, String requestURL, final String publisherId, boolean includeLocation,
			boolean animation) {
		super(context);
		setText("Mobfox");
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setBackgroundColor(0xFF6D4C41);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (released || listener == null) {
					return;
				}
				if (publisherId != null && publisherId.length() > 0) {
					listener.adLoadSucceeded(AdView.this);
				} else {
					listener.noAdFound();
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void release() {
		released = true;
	}
}
