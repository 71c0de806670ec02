/*
 * Maps each supported ad network to the factory class that builds its ads, and holds mutable
 * per-network state for the whole process: a code, keys, host and configured flags, and failure
 * counters per ad format. Static finders look a constant up by name, by code or by the host flag,
 * and destroy resets the counters. Counter reads and writes lock on the constant itself, so
 * counting, reading and resetting for one network do not interleave.
 */
package com.brirovia.adlayout.constants;

import com.brirovia.adlayout.ad.base.AbsAdFactory;
import com.brirovia.adlayout.ad.third.AdMobFactory;
import com.brirovia.adlayout.ad.third.AdlantisFactory;
import com.brirovia.adlayout.ad.third.ChartboostFactory;
import com.brirovia.adlayout.ad.third.FlurryFactory;
import com.brirovia.adlayout.ad.third.ImobileFactory;
import com.brirovia.adlayout.ad.third.InMobiFactory;
import com.brirovia.adlayout.ad.third.MenueAdviewFactory;
import com.brirovia.adlayout.ad.third.MillennialFactory;
import com.brirovia.adlayout.ad.third.MobfoxFactory;
import com.brirovia.adlayout.ad.third.MopubFactory;
import com.brirovia.adlayout.ad.util.Logger;

/**
 * SDK类型
 * 
 */
public enum SdkEnum {
    ADMOB(AdMobFactory.class), INMOBI(InMobiFactory.class), ADLAYOUT(MenueAdviewFactory.class), MMEDIA(
            MillennialFactory.class), FLURRY(FlurryFactory.class), IMOBILE(
            ImobileFactory.class), ADLANTIS(AdlantisFactory.class), MEDIBA(null), CHARTBOOST(
            ChartboostFactory.class), NEXAGE(null), MOPUB(MopubFactory.class), MOBFOX(
            MobfoxFactory.class);

    /**
     * Null for MEDIBA and NEXAGE, so getFactoryClass returns null for them.
     */
    Class<? extends AbsAdFactory> clazz = null;
    /**
     * Stays -1 until setSdkCode runs; since getSdkEnum(int) returns the first match in declaration
     * order, a lookup of -1 returns ADMOB if its code is unset, otherwise the next unset constant.
     */
    int sdkCode = -1;
    String[] keys;

    /**
     * FULLSCREEN and POPUP share popupFailedCount, and VEDIO has no counter, so counting VEDIO
     * failures does nothing and reading them gives 0.
     */
    int bannerFailedCount, popupFailedCount, iconFailedCount;
    /** 是否是宿主SDK */
    boolean isHostSdk = false;

    boolean isConfigured = false;

    SdkEnum(Class<? extends AbsAdFactory> clazz) {
        this.clazz = clazz;
    }

    public void setSdkCode(int sdkCode) {
        this.sdkCode = sdkCode;
    }

    public int getSdkCode() {
        return this.sdkCode;
    }

    public String[] getKeys() {
        return keys;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public Class<? extends AbsAdFactory> getFactoryClass() {
        return clazz;
    }

    public boolean isHostSdk() {
        return isHostSdk;
    }

    public void setHostSdk(boolean isHostSdk) {
        this.isHostSdk = isHostSdk;
    }

    public boolean isConfigured() {
        return isConfigured;
    }

    /**
     * 设置 SDK 是否已配置
     * 
     * @param isConfigured
     */
    public void setConfigured(boolean isConfigured) {
        this.isConfigured = isConfigured;
    }

    public synchronized void countFailedTimes(AdType adType) {
        // Logs the count before it is incremented, so the third banner failure logs 2.
        Logger.i("SdkEnum", "countFailedTimes " + getFailedTimes(adType) + " "
                + this, null);
        switch (adType) {
        case BANNER:
            bannerFailedCount += 1;
            break;
        case FULLSCREEN:
        case POPUP:
            popupFailedCount += 1;
            break;
        case ICON:
            iconFailedCount += 1;
            break;
        default:
            break;
        }
    }

    public synchronized int getFailedTimes(AdType adType) {
        int count = 0;
        switch (adType) {
        case BANNER:
            count = bannerFailedCount;
            break;
        case FULLSCREEN:
        case POPUP:
            // 全屏 和 弹出窗口 都默认走弹出窗口广告
            count = popupFailedCount;
            break;
        case ICON:
            count = iconFailedCount;
            break;
        default:
            count = 0;
        }
        return count;
    }

    /**
     * The same fixed limit of 8 for every network and every format.
     */
    public int getMaxFaildCount() {
        return 8;
    }

    /**
     * Returns the first host-flagged constant in declaration order, or null when none is flagged;
     * if several are flagged, the earliest wins.
     */
    public static SdkEnum getHostSdk() {
        SdkEnum[] enums = SdkEnum.values();
		for (SdkEnum e : enums) {
            if (e.isHostSdk) {
                return e;
            }
        }
        return null;
    }

    /**
     * Matches case-insensitively, so "admob" finds ADMOB; an unknown or null name returns null.
     */
    public static SdkEnum getSdkEnum(String sdkName) {
        SdkEnum[] enums = SdkEnum.values();
		for (SdkEnum e : enums) {
            if (e.name().equalsIgnoreCase(sdkName)) {
                return e;
            }
        }
        return null;
    }

    public static SdkEnum getSdkEnum(int sdkCode) {
        SdkEnum[] enums = SdkEnum.values();
		for (SdkEnum e : enums) {
            if (e.sdkCode == sdkCode) {
                return e;
            }
        }
        return null;
    }

    /**
     * Writes one entry per constant, for example "ADMOB code:-1 isHostSdk false isConfigured false
     * keys null | " before any setup.
     */
    public static String toString2() {
        SdkEnum[] enums = SdkEnum.values();
        StringBuffer sb = new StringBuffer();
		for (SdkEnum e : enums) {
            sb.append(e.name()).append(" code:" + e.getSdkCode())
                    .append(" isHostSdk ").append(e.isHostSdk())
                    .append(" isConfigured ").append(e.isConfigured);
            String[] keys = e.getKeys();
            sb.append(" keys ");
            if (keys != null) {
				for (String key : keys) {
					sb.append(key).append(" ");
				}
                sb.append("| ");
            } else {
                sb.append("null | ");
            }
        }
        return sb.toString();
    }

    /**
     * Resets only the failure counters; codes, keys, host flags and configured flags keep their
     * values.
     */
    public static void destroy() {
        SdkEnum[] enums = SdkEnum.values();
		for (SdkEnum s : enums) {
            synchronized (s) {
                s.bannerFailedCount = 0;
                s.popupFailedCount = 0;
                s.iconFailedCount = 0;
            }
        }
    }
}
