package com.heytap.config;

/**
 * a source of values of type T that can be narrowed by {@link Queryable2}.
 */
public interface Queryable<T> {
}
