package com.heytap.nearx.cloudconfig.observable2

/** An action posted to the main looper. */
internal class ActionRunnable(action: Runnable) : Runnable by action
