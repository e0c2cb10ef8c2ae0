/*
 * Declares YzAdType, two ad kinds: REWARDVIDEO and INSERTVIDEO.
 */
package com.velsavex.Type;

public class AdType {
    public enum YzAdType { REWARDVIDEO, INSERTVIDEO }
}
