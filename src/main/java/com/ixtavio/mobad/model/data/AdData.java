package com.ixtavio.mobad.model.data;

/**
 * The ad server's answer for one request, valid until it expires.
 */
public class AdData {
    private long expireTime;

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * expireTime is in epoch milliseconds, so the default 0 makes new data invalid.
     */
    public boolean isValid() {
        return System.currentTimeMillis() < expireTime;
    }
}
