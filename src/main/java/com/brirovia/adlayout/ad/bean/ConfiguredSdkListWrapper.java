/*
 * Serializable set of configured SDK entries, each with a code, a name string and keys. Alongside
 * it sit one host code and one default code per ad type, and these point into the list by code.
 * Lookups scan sdklist in order and return the first entry whose code matches, or null. The host
 * and default lookups treat -1 as unset and then return null without matching anything. Every
 * lookup iterates sdklist, so it must be set first.
 */
package com.brirovia.adlayout.ad.bean;

import com.brirovia.adlayout.constants.AdType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ConfiguredSdkListWrapper implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 16269126003678885L;
    private List<ConfiguredSdk> sdklist;
    private int hostSdkCode = -1;
    private int defBannerSdkCode = -1;
    private int defIconSdkCode = -1;
    private int defPopupSdkCode = -1;
    private int defFullscreenSdkCode = -1;

    public int getHostSdkCode() {
        return hostSdkCode;
    }

    public ConfiguredSdk getHostSdk() {
        for (ConfiguredSdk csdk : sdklist) {
            // Example: hostSdkCode 5 with entries coded 2 and 5 returns the second entry; with
            // duplicate codes the first one wins.
            if (hostSdkCode != -1 && csdk.getSdkCode() == hostSdkCode) {
                return csdk;
            }
        }
        return null;
    }

    public void setHostSdkCode(int hostSdkCode) {
        this.hostSdkCode = hostSdkCode;
    }

    public void setHostSdkKeys(String[] sdkKeys) {
        // The keys are written into the list entry itself, so later getHostSdk or getSdk calls
        // return them. When no host entry matches, getHostSdk gives null and this line throws
        // NullPointerException.
        ConfiguredSdk hostSdk = getHostSdk();
        hostSdk.setSdkKeys(sdkKeys);
    }

    public ConfiguredSdk getDefSdk(AdType adType) {
        int sdkcode = -1;
        // A null adType throws NullPointerException here. A type whose default is still -1, or a
        // constant with no case, leaves the result null.
        switch (adType) {
            case BANNER:
                sdkcode = this.defBannerSdkCode;
                break;
            case POPUP:
                sdkcode = this.defPopupSdkCode;
                break;
            case ICON:
                sdkcode = this.defIconSdkCode;
                break;
            case FULLSCREEN:
                sdkcode = this.defFullscreenSdkCode;
                break;
        }

        for (ConfiguredSdk csdk : sdklist) {
            if (sdkcode != -1 && csdk.getSdkCode() == sdkcode) {
                return csdk;
            }
        }
        return null;
    }

    public List<ConfiguredSdk> getSdklist() {
        return sdklist;
    }

    /**
     * Unlike the host and default lookups, -1 is not skipped here, so getSdk(-1) can return an
     * entry whose code was never set. The Integer argument is unboxed for each comparison, so a
     * null code throws once the list has an entry.
     */
    public ConfiguredSdk getSdk(Integer sdkCode) {
        for (ConfiguredSdk csdk : sdklist) {
            if (csdk.getSdkCode() == sdkCode) {
                return csdk;
            }
        }

        return null;
    }

    public void setSdklist(List<ConfiguredSdk> sdklist) {
        this.sdklist = sdklist;
    }

    @Override
    public String toString() {
        return "ConfiguredSdkListWrapper [" + "<hostSdkCode>=" + hostSdkCode + ", <defSdkCode>=" + defBannerSdkCode
                + " " + defIconSdkCode + " " + defPopupSdkCode + " " + defFullscreenSdkCode + ", <sdklist>=" + sdklist
                + "]";
    }

    /**
     * Same mapping as getDefSdk without the list scan, so it works before sdklist is set and
     * returns -1 for an unset type.
     */
    public int getDefSdkCode(AdType adType) {
        int sdkcode = -1;
        switch (adType) {
            case BANNER:
                sdkcode = this.defBannerSdkCode;
                break;
            case POPUP:
                sdkcode = this.defPopupSdkCode;
                break;
            case ICON:
                sdkcode = this.defIconSdkCode;
                break;
            case FULLSCREEN:
                sdkcode = this.defFullscreenSdkCode;
                break;
        }
        return sdkcode;
    }

    public int getDefBannerSdkCode() {
        return defBannerSdkCode;
    }

    public void setDefBannerSdkCode(int defBannerSdkCode) {
        this.defBannerSdkCode = defBannerSdkCode;
    }

    public int getDefIconSdkCode() {
        return defIconSdkCode;
    }

    public void setDefIconSdkCode(int defIconSdkCode) {
        this.defIconSdkCode = defIconSdkCode;
    }

    public int getDefPopupSdkCode() {
        return defPopupSdkCode;
    }

    public void setDefPopupSdkCode(int defPopupSdkCode) {
        this.defPopupSdkCode = defPopupSdkCode;
    }

    public int getDefFullscreenSdkCode() {
        return defFullscreenSdkCode;
    }

    public void setDefFullscreenSdkCode(int defFullscreenSdkCode) {
        this.defFullscreenSdkCode = defFullscreenSdkCode;
    }

    /**
     * Each entry's code defaults to -1, and setSdkKeys keeps the caller's array reference.
     */
    public static class ConfiguredSdk implements Serializable {
        private static final long serialVersionUID = 1L;
        private int sdkCode = -1;
        private String sdkString;
        private String[] sdkKeys;

        public int getSdkCode() {
            return sdkCode;
        }

        public void setSdkCode(int sdkCode) {
            this.sdkCode = sdkCode;
        }

        public String getSdkString() {
            return sdkString;
        }

        public void setSdkString(String sdkString) {
            this.sdkString = sdkString;
        }

        public String[] getSdkKeys() {
            return sdkKeys;
        }

        public void setSdkKeys(String[] sdkKeys) {
            this.sdkKeys = sdkKeys;
        }

        @Override
        public String toString() {
            // Arrays.toString prints the key contents rather than the array's identity.
            return "ConfigedSdk [" + "sdkCode=" + sdkCode + ", sdkString=" + sdkString + ", sdkKeys="
                    + Arrays.toString(sdkKeys) + "]";
        }
    }
}
