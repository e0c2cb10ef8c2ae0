/*
 * Adds two chainable methods to Queryable: one takes a key, and one takes a Kotlin function
 * returning Boolean.
 */
package com.heytap.config;

public interface Queryable2<T> extends Queryable<T> {

  Queryable2<T> whereKey(String key);

  Queryable2<T> where(kotlin.jvm.functions.Function0<Boolean> test);
}
