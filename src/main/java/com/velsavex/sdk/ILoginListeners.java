/*
 * Declares no methods; IAd.init accepts it as the login listener.
 */
package com.velsavex.sdk;

public interface ILoginListeners {
}
