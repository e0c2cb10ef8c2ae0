package com.velsavex.configs;

/** The "sdk" section of the config: the log tag and the screen orientation ("portrait" or else landscape). */
public class SdkConfig {
    /**
     * These defaults apply when the config's "sdk" section omits a key.
     */
    public String adName = "velsavex";
    public String screenOrientation = "portrait";
}
