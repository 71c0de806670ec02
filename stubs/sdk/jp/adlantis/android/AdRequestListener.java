// Stand-in for the Adlantis SDK's AdRequestListener.
package jp.adlantis.android;

public interface AdRequestListener {
	void onReceiveAd(AdRequestNotifier notifier);

	void onFailedToReceiveAd(AdRequestNotifier notifier);

	void onTouchAd(AdRequestNotifier notifier);
}
