// Stand-in for the Millennial Media SDK's MMAdView: a banner (callForAd) or a fullscreen ad
// (fetch, then display) that succeeds when it has an APID; the banner is a plain coloured view
// with the network's name, display() puts a coloured dialog on screen.
package com.millennialmedia.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Hashtable;

public class MMAdView extends TextView {
	private final String apid;
	private MMAdListener listener;
	private boolean cached;

	public interface MMAdListener {
		void MMAdReturned(MMAdView adView);

		void MMAdFailed(MMAdView adView);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);

		void MMAdRequestIsCaching(MMAdView adView);

		void MMAdCachingCompleted(MMAdView adView, boolean success);
	}

	public MMAdView(Context context, String apid, String adType, int refreshInterval) {
		super(context);
		this.apid = apid;
		setText("Millennial");
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setBackgroundColor(0xFF8E24AA);
	}

	public MMAdView(Context context, String apid, String adType, boolean testMode,
			Hashtable<String, String> metaValues) {
		this(context, apid, adType, -1);
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	private boolean hasApid() {
		return apid != null && apid.length() > 0;
	}

	public void callForAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (hasApid()) {
					listener.MMAdReturned(MMAdView.this);
				} else {
					listener.MMAdFailed(MMAdView.this);
				}
			}
		});
	}

	public void fetch() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				cached = hasApid();
				if (listener != null) {
					listener.MMAdCachingCompleted(MMAdView.this, cached);
				}
			}
		});
	}

	public boolean display() {
		if (!cached) {
			return false;
		}
		cached = false;
		TextView content = new TextView(getContext());
		content.setText("Millennial fullscreen");
		content.setTextColor(Color.WHITE);
		content.setBackgroundColor(0xFF8E24AA);
		Dialog dialog = new Dialog(getContext());
		dialog.setContentView(content);
		dialog.show();
		return true;
	}
}
