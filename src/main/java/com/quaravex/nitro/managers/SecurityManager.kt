package com.quaravex.nitro.managers

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.tools.CheckRootTask
import com.quaravex.nitro.tools.security.CipherWrapper
import com.quaravex.nitro.tools.security.KeyStoreWrapper
import java.security.KeyStoreException
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.SecretKey

/**
 * Static utility class to abstract key generation, encryption and decryption.
 */
object SecurityManager {
    private const val STORAGE_SETTINGS: String = "secure_settings"
    /**
     * The wrapped AES key is kept under this preference key in "secure_settings", never in plain
     * form.
     */
    private const val STORAGE_ENCRYPTION_KEY: String = "encryption_key"
    private const val DEFAULT_KEY_STORE_NAME: String = "default_keystore"
    private const val MASTER_KEY: String = "MASTER_KEY"
    private const val ALGORITHM_AES: String = "AES"
    private val keyStoreWrapper: KeyStoreWrapper
    private val settings: SharedPreferences

    /**
     * Runs on first use of the object, so NitroApplication must already be set up.
     */
    init {
        val application = NitroApplication.getInstance()
        keyStoreWrapper = KeyStoreWrapper(application, DEFAULT_KEY_STORE_NAME)
        settings = NitroApplication.getInstance().getSharedPreferences(STORAGE_SETTINGS, Context.MODE_PRIVATE)

        // Create master key if necessary
        createMasterKey()
    }

    @JvmStatic
    fun checkDeviceRooted(context: Context, rootTaskCallback: CheckRootTask.RootTaskCallback) {
        CheckRootTask(context, rootTaskCallback).execute()
    }

    private fun createDefaultSymmetricKey() {
        val symmetricKey = keyStoreWrapper.generateDefaultSymmetricKey()
        // The AES key is wrapped with a KeyStore key pair under MASTER_KEY, so only the wrapped
        // form is persisted.
        val keyPair = keyStoreWrapper.createAndroidKeyStoreAsymmetricKey(MASTER_KEY)
        val cipher = CipherWrapper(CipherWrapper.TRANSFORMATION_ASYMMETRIC)

        val wrappedSymmetricKey = cipher.wrapKey(symmetricKey, keyPair.public)
        saveEncryptionKey(wrappedSymmetricKey)
    }

    /**
     * Creates master key.
     */
    @JvmStatic
    fun createMasterKey() {
        // Below API 23 a wrapped default symmetric key is stored once
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // A blank stored value triggers creation, which also makes a new master key pair;
            // otherwise the key made earlier is reused.
            if (encryptionKey.isBlank()) {
                createDefaultSymmetricKey()
            }
        }
    }

    /*
    decrypt cipher text
     */
    @JvmStatic
    fun decrypt(data: String): String? {
        var decryptedText: String? = null
        // From API 23 the KeyStore holds the AES key itself; below that, the stored wrapped key is
        // unwrapped on every call.
        decryptedText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decryptWithAndroidSymmetricKey(data)
        } else {
            decryptWithDefaultSymmetricKey(data)
        }
        return decryptedText
    }

    /**
     * This is used for decryption of text using the AES - GCM algorithm.
     * The app is restarted when the authentication tag does not match.
     */
    private fun decryptWithAndroidSymmetricKey(cipherText: String): String? {
        var decryptedText: String? = null
        try {
            decryptedText = CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).decryptAESGCM(cipherText, true)
        } catch (e: AEADBadTagException) {
            // A tag mismatch means the ciphertext or key does not match; the app restarts and null
            // is returned.
            NitroApplication.getInstance().restartApp(true)
        }
        return decryptedText
    }

    private fun decryptWithDefaultSymmetricKey(cipherText: String): String {
        // Nothing is cached, so each call reads preferences and unwraps the key again.
        val keyPair = keyStoreWrapper.getAndroidKeyStoreAsymmetricKeyPair(MASTER_KEY)
        val encryptionKey = encryptionKey
        val symmetricKey = CipherWrapper(CipherWrapper.TRANSFORMATION_ASYMMETRIC)
                .unWrapKey(encryptionKey, ALGORITHM_AES, Cipher.SECRET_KEY, keyPair?.private) as SecretKey
        return CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).decrypt(cipherText, symmetricKey, true)
    }

    /**
     * Encrypt given plain text.
     *
     * @param data plain text to encrypt
     */
    @JvmStatic
    fun encrypt(data: String): String {
        var cipherText: String? = null
        cipherText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            encryptWithAndroidSymmetricKey(data)
        } else {
            encryptWithDefaultSymmetricKey(data)
        }
        return cipherText
    }

    /**
     * This is used for encryption of text using the AES - GCM algorithm.
     */
    private fun encryptWithAndroidSymmetricKey(cipherText: String): String { // Encrypt data with AES symmetric key
        return CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).encryptAESGCM(cipherText, true)
    }

    private fun encryptWithDefaultSymmetricKey(plainText: String): String {
        val keyPair = keyStoreWrapper.getAndroidKeyStoreAsymmetricKeyPair(MASTER_KEY)
        val encryptionKey = encryptionKey
        val symmetricKey = CipherWrapper(CipherWrapper.TRANSFORMATION_ASYMMETRIC)
                .unWrapKey(encryptionKey, ALGORITHM_AES, Cipher.SECRET_KEY, keyPair?.private) as SecretKey
        return CipherWrapper(CipherWrapper.TRANSFORMATION_SYMMETRIC).encrypt(plainText, symmetricKey, true)
    }

    /**
     * Empty when nothing has been saved, which createMasterKey treats as "no key yet".
     */
    private val encryptionKey: String
        get() = settings.getString(STORAGE_ENCRYPTION_KEY, "") as String

    @JvmStatic
    @Throws(KeyStoreException::class)
    fun removeMasterKey() {
        // The stored wrapped key is cleared with it, because its private key is gone, and a new
        // key is made where one is needed.
        keyStoreWrapper.removeAndroidKeyStoreKey(MASTER_KEY)
        saveEncryptionKey("")
        createMasterKey()
    }

    private fun saveEncryptionKey(key: String) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the getter sees the new key at once.
        settings.edit().putString(STORAGE_ENCRYPTION_KEY, key).apply()
    }
}
