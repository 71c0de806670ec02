/*
 * Pairs an Ad with the bookkeeping for one load: task id and name, timing, remaining count, skip
 * SDK code, fill flag and an AdState. Show, destroy and stop-refreshing calls are passed on to the
 * wrapped Ad and do nothing when it is null. Time and count fields start at -1 as the unset
 * marker. The first request time is the exception, because the constructor stamps it with the
 * current wall-clock milliseconds.
 */
package com.brirovia.adlayout.ad.bean;

public class AdWrapper {
    private Ad ad;
    private int playTime = -1;
    private long requestTimeAt = -1;//首次加载的时间戳
    private long reqConsumedTime = -1;//首次请求耗时
    private int taskId;
    private int remainedAd = -1;
    private String taskName;
    private long showTimeAt = -1;//展示的时间戳
    /**
     * Defaults to NORMAL; toString includes it but leaves out remainedAd, showTimeAt and isFilled.
     */
    private AdState adState = AdState.NORMAL;
    private int skipSdk;
    private boolean isFilled;

    public int getRemainedAd() {
        return remainedAd;
    }

    public void setRemainedAd(int remainedAd) {
        this.remainedAd = remainedAd;
    }

    public AdWrapper(Ad ad) {

        this.ad = ad;
        // Creation time stands as the first request time until setFirstRequestTimeAt replaces it.
        this.requestTimeAt = System.currentTimeMillis();
    }

    //================================expose api==============================
    public void showAd() {
        // After setAd(null) this and the other forwarding methods become silent no-ops.
        if (this.ad != null)
            this.ad.showAd();
    }

    public void destroyAd() {
        if (this.ad != null) {
            this.ad.destroyAd();
        }
    }

    public void stopRefeshing() {
        if (this.ad != null) {
            this.ad.stopRefreshing();
        }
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

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public long getFirstRequestTimeAt() {
        return requestTimeAt;
    }

    public void setFirstRequestTimeAt(long requestTime) {
        this.requestTimeAt = requestTime;
    }

    public long getReqConsumedTime() {
        return reqConsumedTime;
    }

    public void setReqConsumedTime(long consumeTime) {
        this.reqConsumedTime = consumeTime;
    }

    public int getSkipSdk() {
        return skipSdk;
    }

    public void setSkipSdk(int skipSdk) {
        this.skipSdk = skipSdk;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public AdState getAdState() {
        return adState;
    }

    public void setAdState(AdState adState) {
        this.adState = adState;
    }

    public long getTimeFirstResult() {
        // Start plus duration: a request at 1000 ms that took 250 ms gives 1250. While
        // reqConsumedTime is still -1, the result is one less than the start time.
        return reqConsumedTime + requestTimeAt;
    }

    public long getShowTimeAt() {
        return showTimeAt;
    }

    public void setShowTimeAt(long showTimeAt) {
        this.showTimeAt = showTimeAt;
    }

    public enum AdState {
        NORMAL, JUMP, DEFAULT;
    }

    @Override
    public String toString() {
        return "AdWrapper [" + "ad=" + ad + ", taskId=" + taskId + ", taskName=" + taskName + ", playTime=" + playTime
                + ", requestTime=" + requestTimeAt + ", consumeTime=" + reqConsumedTime + ", skipSdk=" + skipSdk
                + ", adState=" + adState + "]";
    }

    public boolean isFilled() {
        return isFilled;
    }

    public void setFilled(boolean isFilled) {
        this.isFilled = isFilled;
    }
}
