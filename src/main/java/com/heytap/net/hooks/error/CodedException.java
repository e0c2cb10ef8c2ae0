package com.heytap.net.hooks.error;

/**
 * exception carrying an error code.
 */
public final class CodedException extends Exception {

  /**
   * default constructor.
   *
   * @param code the error code.
   * @param cause the cause of exception.
   */
  public CodedException(int code, String cause) {
    // Message joins code and cause with '#', e.g. code 404 and cause missing give 404#missing.
    super(code + "#" + cause);
  }
}
