package com.heytap.config.listener;

import java.util.List;

/**
 * classes implementing change listener should override notifyChanged and notifyAllChanged to
 * perform actions of change.
 */
public interface ChangeListener {
  /** notify only one configuration type changed. */
  void notifyChanged(String type, List<String> config);

  /** notify all configuration type changed. */
  void notifyAllChanged(List<String> config);
}
