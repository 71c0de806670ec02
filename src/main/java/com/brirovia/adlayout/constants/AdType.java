/*
 * Lists the ad formats, each tied to a fixed integer code that getCode returns.
 */
package com.brirovia.adlayout.constants;

/**
 * 广告类型
 * 
 */
public enum AdType {
    BANNER(1), POPUP(2), ICON(3), FULLSCREEN(4), VEDIO(5);
    int code;

    AdType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
    
}
