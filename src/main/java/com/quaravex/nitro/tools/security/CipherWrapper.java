package com.quaravex.nitro.tools.security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts, decrypts, wraps and unwraps with one cipher transformation. Results are Base64 text.
 * With useInitializationVector the IV that encryption picked is stored in front of the cipher
 * text (one length byte, then the IV) and read back from there on decryption.
 */
public class CipherWrapper {

    public static final String TRANSFORMATION_ASYMMETRIC = "RSA/ECB/PKCS1Padding";
    public static final String TRANSFORMATION_SYMMETRIC = "AES/GCM/NoPadding";

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Alias of the AES key that the Android KeyStore holds for the AES-GCM methods (API 23+); the
     * same alias that SecurityManager removes as its master key.
     */
    private static final String MASTER_KEY_ALIAS = "MASTER_KEY";
    private static final int GCM_TAG_LENGTH_BITS = 128;

    private final Cipher cipher;

    public CipherWrapper(String transformation) throws GeneralSecurityException {
        cipher = Cipher.getInstance(transformation);
    }

    /**
     * Encrypts keyToBeWrapped with keyToWrapWith.
     */
    public String wrapKey(Key keyToBeWrapped, Key keyToWrapWith) throws GeneralSecurityException {
        cipher.init(Cipher.WRAP_MODE, keyToWrapWith);
        return Base64.encodeToString(cipher.wrap(keyToBeWrapped), Base64.NO_WRAP);
    }

    /**
     * @param wrappedKeyType Cipher.SECRET_KEY, PUBLIC_KEY or PRIVATE_KEY
     */
    public Key unWrapKey(String wrappedKeyData, String algorithm, int wrappedKeyType, Key keyToUnWrapWith)
            throws GeneralSecurityException {
        cipher.init(Cipher.UNWRAP_MODE, keyToUnWrapWith);
        return cipher.unwrap(Base64.decode(wrappedKeyData, Base64.NO_WRAP), algorithm, wrappedKeyType);
    }

    public String encrypt(String data, Key key, boolean useInitializationVector) throws GeneralSecurityException {
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        if (useInitializationVector) {
            byte[] iv = cipher.getIV();
            byte[] result = new byte[1 + iv.length + encrypted.length];
            result[0] = (byte) iv.length;
            System.arraycopy(iv, 0, result, 1, iv.length);
            System.arraycopy(encrypted, 0, result, 1 + iv.length, encrypted.length);
            encrypted = result;
        }
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Throws AEADBadTagException when GCM finds the data or key does not match.
     */
    public String decrypt(String data, Key key, boolean useInitializationVector) throws GeneralSecurityException {
        byte[] encrypted = Base64.decode(data, Base64.NO_WRAP);
        if (useInitializationVector) {
            int ivLength = encrypted[0];
            byte[] iv = Arrays.copyOfRange(encrypted, 1, 1 + ivLength);
            boolean gcm = cipher.getAlgorithm().contains("/GCM/");
            cipher.init(Cipher.DECRYPT_MODE, key, gcm ? new GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv) : new IvParameterSpec(iv));
            encrypted = Arrays.copyOfRange(encrypted, 1 + ivLength, encrypted.length);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key);
        }
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }

    /**
     * encrypt with the Android KeyStore's AES key, made on first use (API 23+).
     */
    public String encryptAESGCM(String data, boolean useInitializationVector) throws GeneralSecurityException, IOException {
        return encrypt(data, getAndroidKeyStoreSymmetricKey(), useInitializationVector);
    }

    public String decryptAESGCM(String data, boolean useInitializationVector) throws GeneralSecurityException, IOException {
        return decrypt(data, getAndroidKeyStoreSymmetricKey(), useInitializationVector);
    }

    private static SecretKey getAndroidKeyStoreSymmetricKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        Key key = keyStore.getKey(MASTER_KEY_ALIAS, null);
        if (key instanceof SecretKey) {
            return (SecretKey) key;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        keyGenerator.init(new KeyGenParameterSpec.Builder(MASTER_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return keyGenerator.generateKey();
    }
}
