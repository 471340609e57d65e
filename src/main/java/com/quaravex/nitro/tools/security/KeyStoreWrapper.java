package com.quaravex.nitro.tools.security;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Calendar;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

/**
 * Keys kept in the Android KeyStore (RSA key pairs by alias) plus plain AES keys made in memory.
 */
public class KeyStoreWrapper {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private final Context context;
    private final String storeName;

    /**
     * @param storeName named as the organisation in the certificates of the key pairs made here
     */
    public KeyStoreWrapper(Context context, String storeName) {
        this.context = context;
        this.storeName = storeName;
    }

    /**
     * Makes an RSA key pair under alias in the Android KeyStore, valid for 20 years.
     */
    public KeyPair createAndroidKeyStoreAsymmetricKey(String alias) throws GeneralSecurityException {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 20);

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
        generator.initialize(new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias + ", O=" + storeName))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build());
        return generator.generateKeyPair();
    }

    /**
     * The key pair under alias, or null when there is none.
     */
    public KeyPair getAndroidKeyStoreAsymmetricKeyPair(String alias) throws GeneralSecurityException, IOException {
        KeyStore keyStore = loadAndroidKeyStore();
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
        Certificate certificate = keyStore.getCertificate(alias);
        if (privateKey == null || certificate == null) {
            return null;
        }
        return new KeyPair(certificate.getPublicKey(), privateKey);
    }

    public void removeAndroidKeyStoreKey(String alias) throws GeneralSecurityException, IOException {
        loadAndroidKeyStore().deleteEntry(alias);
    }

    /**
     * A new 256-bit AES key, not stored anywhere; the caller keeps it (wrapped).
     */
    public SecretKey generateDefaultSymmetricKey() throws GeneralSecurityException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256);
        return keyGenerator.generateKey();
    }

    private static KeyStore loadAndroidKeyStore() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        return keyStore;
    }
}
