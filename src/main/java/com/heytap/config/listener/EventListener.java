package com.heytap.config.listener;

import com.heytap.config.EventType;

/**
 * receives the events of the calls made through a HeyCenter.
 */
public interface EventListener {
  /**
   * What obj holds depends on the event; it may be empty.
   */
  void onEvent(EventType event, Call call, Object... obj);
}
