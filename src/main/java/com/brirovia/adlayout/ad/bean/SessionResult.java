/*
 * Serializable login session record with an id, a creation time and a lifetime, whose status is
 * worked out from the current clock each time it is asked for rather than stored.
 */
package com.brirovia.adlayout.ad.bean;

import java.io.Serializable;

public class SessionResult implements Serializable {
    private static final long serialVersionUID = 8945673752620051994L;

    private String sessionID;
    private long expireTime;//系统登录session过期时间
    private long createdTime;//系统登录session创建时间

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public String toString() {
        // Calls getSessionStatus, so the printed status depends on when toString runs.
        return "SessionResult [" + "sessionID=" + sessionID + ", expireTime=" + expireTime + ", createdTime="
                + createdTime + ", SessionStatus=" + getSessionStatus() + "]";
    }

    public SessionStatus getSessionStatus() {
        SessionStatus ss = null;
        long expireTime = this.getExpireTime();
        // createdTime is in milliseconds while expireTime is added as a count of seconds, so only
        // the creation time is divided by 1000.
        long sessionCreatedTime = this.getCreatedTime() / 1000; // millis->
                                                                // secs
        long now = System.currentTimeMillis() / 1000;
        // Example: a session created at 1,000,000 ms (1000 s) with expireTime 7200 ends at 8200 s.
        // At now = 5000 s, 8200 is not below 5000 but is below 8600, which gives PENDING_EXPIRED.
        // An end exactly equal to now does not count as expired.
        if (sessionCreatedTime + expireTime < now) {
            ss = SessionStatus.EXPIRED;
        } else if (sessionCreatedTime + expireTime < now + 60L * 60) {
            // expire in one hour
            ss = SessionStatus.PENDING_EXPIRED;
        } else {
            ss = SessionStatus.NORMAL;
        }
        return ss;
    }

    /**
     * getSessionStatus never returns EMPTY.
     */
    public enum SessionStatus {
        EXPIRED, NORMAL, PENDING_EXPIRED, EMPTY;
    }
}
