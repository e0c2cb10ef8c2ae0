package com.heytap.net.hooks.policy;

/**
 * how a hooked request uses the cache.
 */
public enum CachePolicy {
}
