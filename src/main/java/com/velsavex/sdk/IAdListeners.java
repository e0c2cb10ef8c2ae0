package com.velsavex.sdk;

/** What the game hears from the ad plug-in: analytics events and the result of a reward video. */
public interface IAdListeners {
    void sendEvent(String key, String value);

    /**
     * type names the ad kind that ended; a failure also carries a message, a completion carries
     * nothing more.
     */
    void doFail(String type, String msg);

    void doComplete(String type);
}
