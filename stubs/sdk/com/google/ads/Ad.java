// Stand-in for the AdMob SDK's Ad: what the listener's callbacks name.
package com.google.ads;

public interface Ad {
	boolean isReady();
}
