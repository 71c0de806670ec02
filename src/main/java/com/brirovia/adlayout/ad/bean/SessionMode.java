/*
 * Gathers the device and app values reported when a session is created. Each getter reads the
 * system, Build or GlobalConfiguration.AdConfig at the moment it is called, and nothing is cached.
 * Values guarded by a permission (MAC address, location) fall back to "" or 0 when the permission
 * is missing, and null answers from the system become "" or 0 rather than null.
 */
package com.brirovia.adlayout.ad.bean;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brirovia.adlayout.ad.base.MetaHelper;
import com.brirovia.adlayout.ad.config.GlobalConfiguration;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 创建session时上报的设备及应用信息
 */
public class SessionMode {

	private final Context context;

	public SessionMode(Context context) {
		this.context = context;
	}

	public String getClientMac() {
		if (!isGranted(Manifest.permission.ACCESS_WIFI_STATE)) {
			// Without ACCESS_WIFI_STATE the MAC address is reported as empty and WifiManager is
			// never touched.
			return "";
		}
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String mac = wm.getConnectionInfo().getMacAddress();
		return mac == null ? "" : mac;
	}

	public String getSdkKey() {
		// String.valueOf turns an unset key into the text "null", not a null reference;
		// getSdkVersion does the same.
		return String.valueOf(GlobalConfiguration.AdConfig.sdkKey);
	}

	public int getAppId() {
		Integer appId = GlobalConfiguration.AdConfig.appId;
		// An unset appId is reported as 0.
		return appId == null ? 0 : appId;
	}

	public String getSdkVersion() {
		return String.valueOf(GlobalConfiguration.AdConfig.sdkVersion);
	}

	public String getAppName() {
		return context.getPackageName();
	}

	public String getOsType() {
		return "android";
	}

	public String getOsVersion() {
		return String.valueOf(Build.VERSION.RELEASE);
	}

	public String getMobileBrand() {
		return String.valueOf(Build.BRAND);
	}

	public String getMobileModel() {
		return String.valueOf(Build.MODEL);
	}

	public String getScreenSize() {
		return MetaHelper.getScreensize(context);
	}

	public String getDeviceId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * 时区与UTC的差，小时
	 */
	public String getTimezone() {
		// getRawOffset ignores daylight saving, and integer division truncates toward zero: +5:30
		// (19,800,000 ms) gives "5" and -3:30 gives "-3".
		return String.valueOf(TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000));
	}

	public String getTimeZoneID() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * 网络运营商代码（MCC+MNC）
	 */
	public String getCarrierID() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getSystemService can return null, so a device without telephony reports "" instead of
		// failing.
		String operator = tm == null ? null : tm.getNetworkOperator();
		return operator == null ? "" : operator;
	}

	public double getLatitude() {
		Location location = getLocation();
		// 0 stands for no known location, so a caller can't tell it apart from a real fix at 0,0;
		// getLongitude works the same way.
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		Location location = getLocation();
		return location == null ? 0 : location.getLongitude();
	}

	private Location getLocation() {
		// Either location permission is enough. The network provider's last fix is preferred, and
		// the GPS provider's is used only when the network provider has none.
		if (!isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
				&& !isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
			return null;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location != null ? location : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	private boolean isGranted(String permission) {
		// Checks the caller of an IPC call or, outside one, this app itself.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
