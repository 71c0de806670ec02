// Stand-in for the i-mobile SDK's AdViewRequestListener.
package jp.co.imobile.android;

public interface AdViewRequestListener {
	void onCompleted(AdRequestResult result, AdView adView);

	void onFailed(AdRequestResult result, AdView adView);
}
