package com.ixtavio.mobad.ad.nativead;

/**
 * A template ad's size; 0 leaves the dimension to the network.
 */
public class ExpressAdSize {
    public int width;
    public int height;

    /**
     * Both values are stored as given, without range checks.
     */
    public ExpressAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
