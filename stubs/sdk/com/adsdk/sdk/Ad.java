// Stand-in for the Mobfox SDK's Ad: what the listener's callbacks name.
package com.adsdk.sdk;

public interface Ad {
}
