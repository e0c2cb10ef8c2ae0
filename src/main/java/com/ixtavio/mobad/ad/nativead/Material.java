package com.ixtavio.mobad.ad.nativead;

/**
 * An image of a native ad.
 */
public interface Material {

    /**
     * Each image is known here only by its URL; UrlMaterial also keeps an md5.
     */
    String getUrl();
}
