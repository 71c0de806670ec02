// Stand-in for the Nexage SDK's banner view: a plain view that never loads (SdkEnum gives Nexage
// no factory).
package com.nexage.android;

import android.content.Context;
import android.view.View;

public class NexageAdView extends View {
	public NexageAdView(String position, Context context) {
		super(context);
	}

	public void setRefreshInterval(int seconds) {
	}

	public void setListener(NexageAdViewListener listener) {
	}
}
