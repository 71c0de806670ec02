// Stand-in for the InMobi SDK's IMAdRequest and its error codes.
package com.inmobi.androidsdk;

public class IMAdRequest {
	public void setTestMode(boolean testMode) {
	}

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
