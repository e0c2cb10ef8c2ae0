/*
 * Decrypts AES data with a raw key passed by the caller, building a new key spec and Cipher on
 * each call in ECB mode with PKCS5 padding.
 */
package com.heytap.crypto

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * 加解密 Aes
 */
object AesUtils {
    object Decryptor {

        /** 密码算法模式填充方式，默认 ECB */
        private var transformation: String = "AES/ECB/PKCS5Padding"

        /**
         * 解密信息
         * @param key 与 encryptedData 对应的 key
         */
        @JvmStatic
        fun decrypt(encryptedData: ByteArray, key: ByteArray): ByteArray =
                // 暴漏给外部的是异常类型 RuntimeException，所以需要做异常转换
                try {
                    val secretKey = SecretKeySpec(key, "AES")
                    val cipher = Cipher.getInstance(transformation)
                    // ECB takes no IV, so init needs only the key; a key that is not 16, 24 or 32
                    // bytes long fails here.
                    cipher.init(Cipher.DECRYPT_MODE, secretKey)
                    cipher.doFinal(encryptedData)
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
    }
}
