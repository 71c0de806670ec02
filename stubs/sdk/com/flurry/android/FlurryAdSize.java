// Stand-in for the Flurry SDK's FlurryAdSize.
package com.flurry.android;

public enum FlurryAdSize {
	BANNER_TOP, BANNER_BOTTOM, FULLSCREEN
}
