// Stand-in for the Adlantis SDK's AdRequestNotifier: what sends the request callbacks.
package jp.adlantis.android;

public interface AdRequestNotifier {
}
