/*
 * Declares abstract contracts only and implements no behaviour. Lifecycle has start and stop
 * callbacks that take an Android Context. Builder has setters that return the builder, and its
 * build yields a Lifecycle. ResultListener receives a map of headers.
 */
package com.heytap.net.hooks;

import android.content.Context;

import com.heytap.net.hooks.policy.CachePolicy;

import java.util.Map;

public final class AppHooks {

  public abstract static class Lifecycle {

    public abstract void onStart(Context context);

    public abstract void onStop(Context context);
  }

  public abstract static class Builder {

    /**
     * Returns the builder like every other setter, so a reset can sit inside a call chain.
     */
    public abstract Builder reset();

    public abstract Builder putHeader(String name, String content);

    public abstract Builder setHeader(String name, String content);

    public abstract Builder addParam(String name, String content);

    public abstract Builder setParam(String name, String content);

    public abstract Builder setTag(String tag);

    public abstract Builder setPolicy(CachePolicy policy);

    public abstract Lifecycle build();
  }

  public interface ResultListener {
    void onResult(Map<String, String> headers);
  }
}
