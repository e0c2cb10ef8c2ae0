// Stand-in for the ad network SDK's download confirmation policy (see com.qq.e.comm.AdInventory).
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default
}
