/*
 * Immutable pair of code and message that onRenderFail passes when a template ad could not be
 * drawn.
 */
package com.ixtavio.mobad.ad.nativead;

public class ExpressRenderError {
    private final int code;
    private final String msg;

    public ExpressRenderError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
