package com.ixtavio.mobad.ad.nativead;

/**
 * An image known by its URL, with the file's md5 where the network gives one.
 */
public class UrlMaterial implements Material {
    private final String url;
    /**
     * May be null when the network gives no checksum.
     */
    private final String md5;

    public UrlMaterial(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
