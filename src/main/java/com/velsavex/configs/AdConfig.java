package com.velsavex.configs;

/** One ad channel's entry under "ads" in the config; splash_pos_id holds the text of a JSON array of ids. */
public class AdConfig {
    /**
     * app_id, appSecret and mainClass stay null when the channel's entry leaves them out.
     */
    public String app_id;
    public String appSecret;
    public String splash_pos_id;
    public String mainClass;
}
