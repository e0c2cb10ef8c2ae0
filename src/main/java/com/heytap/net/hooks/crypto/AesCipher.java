/*
 * Encrypts a string with AES, using the bytes of the password directly as the key, and returns the
 * ciphertext as uppercase hex with two characters per byte.
 */
package com.heytap.net.hooks.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

  /**
   * AES 加密，并以16进制字符返回
   *
   * @param password 密码
   * @param content 字符串
   * @return 加密后字符串
   */
  public static String encrypt(String password, String content) {
    try {
      // Key and content both use the platform default charset. The key must come to 16, 24 or 32
      // bytes, or init throws; the catch below absorbs that.
      byte[] raw = password.getBytes();
      byte[] byteContent = content.getBytes();
      SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
      byte[] byteRresult = cipher.doFinal(byteContent);
      return toHex(byteRresult);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    // Any failure is printed and null is returned, so callers must check for null.
    return null;
  }

  /**
   * 转换成16进制字符
   *
   * @param buf bytes
   * @return 16进制字符串
   */
  private static String toHex(byte[] buf) {
    if (buf == null) {
      return "";
    }
    StringBuffer result = new StringBuffer(2 * buf.length);
    for (int i = 0; i < buf.length; i++) {
      // Example: byte 0xA5 (-91) gives a high nibble of (-91 >> 4) & 0x0f = 10, which is 'A', and
      // a low nibble of 5. The mask strips sign extension.
      result.append("0123456789ABCDEF".charAt((buf[i] >> 4) & 0x0f))
          .append("0123456789ABCDEF".charAt(buf[i] & 0x0f));
    }
    return result.toString();
  }
}
