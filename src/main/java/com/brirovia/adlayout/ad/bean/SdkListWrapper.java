/*
 * Serializable holder for a list of SdkBean entries, with one host SDK code and name and one
 * default SDK code and name; both codes start at -1. It only stores and returns these values and
 * does no lookups. Its toString embeds the list's own string form, which includes each SdkBean's
 * toString.
 */
package com.brirovia.adlayout.ad.bean;

import java.io.Serializable;
import java.util.List;

public class SdkListWrapper implements Serializable {
    private static final long serialVersionUID = 1626089126003465085L;
    private int hostSdkCode = -1;
    private String hostSdkString;
    private int defSdkCode = -1;
    private String defSdkString;
    /**
     * Stored by reference and null until set.
     */
    private List<SdkBean> sdklist;

    public List<SdkBean> getSdklist() {
        return sdklist;
    }

    public void setSdklist(List<SdkBean> sdklist) {
        this.sdklist = sdklist;
    }

    public int getHostSdkCode() {
        return hostSdkCode;
    }

    public void setHostSdkCode(int hostSdkCode) {
        this.hostSdkCode = hostSdkCode;
    }

    public int getDefSdkCode() {
        return defSdkCode;
    }

    public void setDefSdkCode(int defSdkCode) {
        this.defSdkCode = defSdkCode;
    }

    public String getHostSdkString() {
        return hostSdkString;
    }

    public void setHostSdkString(String hostSdkString) {
        this.hostSdkString = hostSdkString;
    }

    public String getDefSdkString() {
        return defSdkString;
    }

    public void setDefSdkString(String defSdkString) {
        this.defSdkString = defSdkString;
    }

    @Override
    public String toString() {
        return "SdkListWrapper [" + "<hostSdkCode>=" + hostSdkCode + ", <hostSdkString>=" + hostSdkString
                + ", <defSdkCode>=" + defSdkCode + ", <defSdkString>=" + defSdkString + ", "
                + "<sdklist>="
                + sdklist
                + "]";
    }
}
