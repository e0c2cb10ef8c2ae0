/*
 * Turns this library's numeric ad error codes into readable messages.
 */
package com.ixtavio.mobad.ad;

public final class AdErrors {

    public static String getMessage(int code) {
        switch (code) {
            case 10100:
                return "no ad filled";
            case 10208:
                return "splash material failed to load";
            case 10210:
                return "media view container is null";
            case 10501:
                return "creative type not supported in this orientation";
            // Unknown codes still give text, e.g. 123 becomes "error 123".
            default:
                return "error " + code;
        }
    }
}
