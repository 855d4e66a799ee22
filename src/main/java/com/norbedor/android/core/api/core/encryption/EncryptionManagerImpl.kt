package com.norbedor.android.core.api.core.encryption

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA with PKCS#1 padding; a text key is a base64 X.509 public key and the result is base64 too.
 */
class EncryptionManagerImpl : EncryptionManager {

    override fun encrypt(plainText: String, publicKey: PublicKey): ByteArray =
        Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
            init(Cipher.ENCRYPT_MODE, publicKey)
            doFinal(plainText.toByteArray())
        }

    override fun encrypt(encKey: String, plainText: String): String {
        val publicKey = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(encKey, Base64.NO_WRAP)))
        return Base64.encodeToString(encrypt(plainText, publicKey), Base64.NO_WRAP)
    }
}
