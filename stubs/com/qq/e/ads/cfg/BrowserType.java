// Stand-in for the ad network SDK's landing-page browser choice (see com.qq.e.comm.AdInventory).
package com.qq.e.ads.cfg;

public enum BrowserType {
    Inner
}
