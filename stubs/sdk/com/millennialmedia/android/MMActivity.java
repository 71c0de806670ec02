// Stand-in for the Millennial Media SDK's MMActivity: a plain Activity that an app declares in its manifest.
package com.millennialmedia.android;

import android.app.Activity;

public class MMActivity extends Activity {
}
