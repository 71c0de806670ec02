// Stand-in for the Flurry SDK's FlurryAgent: an ad space fetches an ad when the session has an
// api key and the space a name, else it fails; a fetched ad is shown on arrival only when the
// listener agrees, otherwise by displayAd, as a plain coloured dialog with the network's name.
package com.flurry.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class FlurryAgent {
	private static String apiKey;
	private static FlurryAdListener listener;
	private static final Set<String> fetched = new HashSet<String>();

	public static void onStartSession(Context context, String key) {
		apiKey = key;
	}

	public static void initializeAds(Context context) {
	}

	public static void setAdListener(FlurryAdListener adListener) {
		listener = adListener;
	}

	public static boolean getAd(final Context context, final String adSpace, final ViewGroup container,
			FlurryAdSize size, long timeout) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (apiKey == null || apiKey.length() == 0 || adSpace == null || adSpace.length() == 0) {
					if (listener != null) {
						listener.spaceDidFailToReceiveAd(adSpace);
					}
					return;
				}
				fetched.add(adSpace);
				if (listener != null) {
					listener.spaceDidReceiveAd(adSpace);
					if (listener.shouldDisplayAd(adSpace, FlurryAdType.WEB_TAKEOVER)) {
						displayAd(context, adSpace, container);
					}
				}
			}
		});
		return true;
	}

	public static void displayAd(Context context, final String adSpace, ViewGroup container) {
		if (!fetched.remove(adSpace)) {
			return;
		}
		final FlurryAdListener shownFor = listener;
		TextView content = new TextView(context);
		content.setText("Flurry takeover");
		content.setTextColor(Color.WHITE);
		content.setBackgroundColor(0xFFFB8C00);
		Dialog dialog = new Dialog(context);
		dialog.setContentView(content);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (shownFor != null) {
					shownFor.onAdClosed(adSpace);
				}
			}
		});
		dialog.show();
		if (shownFor != null) {
			shownFor.onAdOpened(adSpace);
		}
	}
}
