/*
 * Three-valued flag in which each constant holds an int: -1 for NONE, 1 for TRUE and 0 for FALSE.
 */
package com.heytap.config.model;

public enum Tristate {
  NONE(-1),
  TRUE(1),
  FALSE(0);

  private final int value;

  Tristate(int value) {
    this.value = value;
  }
}
