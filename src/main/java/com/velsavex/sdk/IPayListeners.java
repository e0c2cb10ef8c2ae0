/*
 * Declares no methods; IAd.init accepts it as the pay listener.
 */
package com.velsavex.sdk;

public interface IPayListeners {
}
