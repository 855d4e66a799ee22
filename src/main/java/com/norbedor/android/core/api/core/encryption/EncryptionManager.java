/*
 * Encryption contract in two forms. One takes a built PublicKey and returns raw cipher bytes. The
 * other takes the key as a string and returns a string.
 */
package com.norbedor.android.core.api.core.encryption;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface EncryptionManager {
    byte[] encrypt(String plainText, PublicKey publicKey) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException;

    /**
     * Only this form declares InvalidKeySpecException, so a malformed key string can fail here as
     * well as at the cipher steps.
     */
    String encrypt(String encKey, String plainText) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException;
}
