package com.heytap.config.listener;

import java.util.Map;

/**
 * gives the headers to put on a request to the url; an empty value removes that header.
 */
public interface RequestHeaderHandle {
  /**
   * E.g. a map of "X" to "" removes header X.
   */
  Map<String, String> handle(String url);
}
