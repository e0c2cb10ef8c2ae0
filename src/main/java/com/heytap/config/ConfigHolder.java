/*
 * Holds a public marker instance of a nested token class and four fixed byte arrays, of which only
 * byteSeqD is exposed, through its getter.
 */
package com.heytap.config;

public final class ConfigHolder {

  public static final Token marker = new Token();

  private static final byte[] byteSeqB = {67, 111, 108, 111, 114, 79, 83};

  private static final byte[] byteSeqC = {79, 80, 80, 79};

  private static final byte[] byteSeqD = {111, 112, 112, 111};

  private static final byte[] byteSeqE = {111, 110, 101, 112, 108, 117, 115};

  public static final byte[] getByteSeqD() {
    return byteSeqD;
  }

  public static final class Token {
    /**
     * Because the constructor is private, only code inside ConfigHolder can create a Token.
     */
    private Token() {
      // do nothing
    }
  }
}
