/*
 * Declares no methods; IAd.init accepts it as the share listener.
 */
package com.velsavex.sdk;

public interface IShareListeners {
}
