/*
 * Serializable description of one SDK slot for a task. It holds the task id and name, the SDK code
 * and name string, a skip SDK code and name, a show time and the SDK keys. Numeric fields start at
 * -1 and the string and array fields start at null until set. toString renders the keys with
 * Arrays.toString so their contents appear.
 */
package com.brirovia.adlayout.ad.bean;

import java.io.Serializable;
import java.util.Arrays;

public class SdkBean implements Serializable {
    /**
     * Changing it stops previously serialized SdkBean instances from being read back.
     */
    private static final long serialVersionUID = 1626089126003465085L;
    private int taskId = -1;
    private String taskName;
    private int sdkCode = -1;
    private int skipSdk = -1;
    private int showTime = -1;
    private String sdkString;
    private String skipSdkString;
    private String[] sdkKeys;

    public int getSdkCode() {
        return sdkCode;
    }

    public void setSdkCode(int sdkCode) {
        this.sdkCode = sdkCode;
    }

    public String[] getSdkKeys() {
        return sdkKeys;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getSdkKeys.
     */
    public void setSdkKeys(String[] sdkKeys) {
        this.sdkKeys = sdkKeys;
    }

    public int getSkipSdk() {
        return skipSdk;
    }

    public void setSkipSdk(int skipSdk) {
        this.skipSdk = skipSdk;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getSdkString() {
        return sdkString;
    }

    public void setSdkString(String sdkString) {
        this.sdkString = sdkString;
    }

    public String getSkipSdkString() {
        return skipSdkString;
    }

    public void setSkipSdkString(String skipSdkString) {
        this.skipSdkString = skipSdkString;
    }

    @Override
    public String toString() {
        return "SdkBean [" + "taskId=" + taskId + ", taskName=" + taskName + ", sdkCode=" + sdkCode + ", skipSdk="
                + skipSdk + ", sdkString=" + sdkString + ", skipSdkString=" + skipSdkString + ", showTime=" + showTime
                + ", sdkKeys=" + Arrays.toString(sdkKeys) + "]";
    }

}
