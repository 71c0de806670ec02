// Stand-in for the i-mobile SDK's AdView: start() loads when the media and spot ids are above 0,
// else fails, unless stop() came first; the banner is a plain coloured view with the network's name.
package jp.co.imobile.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private final int mediaId;
	private final int spotId;
	private AdViewRequestListener listener;
	private boolean started;

	private AdView(Context context, int mediaId, int spotId) {
		super(context);
		this.mediaId = mediaId;
		this.spotId = spotId;
		setText("i-mobile");
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setBackgroundColor(0xFF3949AB);
	}

	public static AdView create(Context context, int mediaId, int spotId) {
		return new AdView(context, mediaId, spotId);
	}

	public void setOnRequestListener(AdViewRequestListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null || !started) {
					return;
				}
				if (mediaId > 0 && spotId > 0) {
					listener.onCompleted(new AdRequestResult(null), AdView.this);
				} else {
					listener.onFailed(new AdRequestResult("invalid media or spot id"), AdView.this);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
