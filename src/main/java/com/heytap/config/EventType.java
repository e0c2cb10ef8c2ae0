package com.heytap.config;

/**
 * events that {@link com.heytap.nearx.taphttp.core.HeyCenter} hands to its event listeners.
 */
public enum EventType {
  /**
   * The only event so far; listeners get it with the call and extras.
   */
  CONNECTION_FAILED
}
