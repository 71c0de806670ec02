// Stand-in for the AdMob SDK's AdActivity: a plain Activity that an app declares in its manifest.
package com.google.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
