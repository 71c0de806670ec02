// Stand-in for the Adlantis SDK's AdlantisView: setting the publisher id starts a load that
// succeeds when the id is given, else fails; the banner is a plain coloured view with the
// network's name.
package jp.adlantis.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdlantisView extends TextView implements AdRequestNotifier {
	private final List<AdRequestListener> listeners = new ArrayList<AdRequestListener>();

	public AdlantisView(Context context) {
		super(context);
		setText("Adlantis");
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setBackgroundColor(0xFFD81B60);
	}

	public void setPublisherID(final String publisherId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (AdRequestListener l : new ArrayList<AdRequestListener>(listeners)) {
					if (publisherId != null && publisherId.length() > 0) {
						l.onReceiveAd(AdlantisView.this);
					} else {
						l.onFailedToReceiveAd(AdlantisView.this);
					}
				}
			}
		});
	}

	public void addRequestListener(AdRequestListener listener) {
		listeners.add(listener);
	}

	public void removeRequestListener(AdRequestListener listener) {
		listeners.remove(listener);
	}
}
