package com.heytap.config.listener;

/**
 * the call an event belongs to.
 */
public interface Call {
}
