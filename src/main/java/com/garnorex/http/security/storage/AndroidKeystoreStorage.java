package com.garnorex.http.security.storage;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnorex.http.security.util.SecureLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 基于 Android Keystore 的安全存储实现类，用于安全存储和管理敏感凭证数据。
 * <p>
 * 实现原理：利用 Android Keystore 生成和管理 AES 密钥，通过 AES/GCM/NoPadding 加密算法
 * 对敏感数据（如 App ID、Secret A、Secret B、设备指纹）进行加密后存储至 SharedPreferences，
 * 读取时使用相同密钥进行解密。<br>
 * - 当 KeyStore 实例无法获取时，降级为使用 Base64 编码的明文存储。<br>
 * - 内部使用 SecureLog 记录操作日志。
 * </p>
 */
public class AndroidKeystoreStorage implements CredentialStorage {

    /**
     * Credentials stored by this class go to one SharedPreferences file,
     * "com.garnorex.security.keystore", as Base64 text. A value has two forms: ciphertext plus IV
     * under two keys, or plain Base64 under the ciphertext key alone.
     */
    private final Context appContext;
    private final KeyStore keyStore;
    private final boolean keystoreAvailable;

    /**
     * 构造函数，初始化 Android Keystore 以用于安全存储。
     * <p>
     * 实现原理：获取应用上下文，尝试加载并初始化 AndroidKeyStore 实例；
     * 若无法获取 KeyStore 实例，后续将以 Base64 编码方式降级存储数据。
     * </p>
     *
     * @param context 上下文，内部仅保留 Application Context
     */
    public AndroidKeystoreStorage(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
        KeyStore tempKeyStore = null;

        try {
            tempKeyStore = KeyStore.getInstance("AndroidKeyStore");
            tempKeyStore.load(null);
        } catch (Exception e) {
            SecureLog.logError("AndroidKeystoreStorage", "Keystore 初始化失败，将使用降级方案: " + e.getMessage(), e);
        }

        // A null keyStore here is what sends every later read and write down the plain Base64
        // path.
        this.keyStore = tempKeyStore;
        this.keystoreAvailable = true;
    }

    /**
     * 读取加密数据并解密，若 Keystore 不可用则从本地存储读取 Base64 数据。
     * <p>
     * 实现原理：若 Keystore 可用，则通过解密逻辑还原明文；否则直接反编码原始数据。
     * </p>
     *
     * @param keyAlias          用于获取解密密钥的别名
     * @param encryptedKey      存储加密数据的 key
     * @param ivKey             存储初始化向量（IV）的 key
     * @return 解密后的明文字符串，读取或解密失败时返回 null
     */
    @Nullable
    private String readValue(@NonNull String keyAlias, @NonNull String encryptedKey, @NonNull String ivKey) {
        // The path is chosen by keyStore being null, since keystoreAvailable is set true on every
        // construction. A value written on the plain path has no IV entry, so decryptValue returns
        // null for it.
        if (!keystoreAvailable || keyStore == null) {
            return readPlainValue(encryptedKey);
        }

        return decryptValue(keyAlias, encryptedKey, ivKey);
    }

    /**
     * 使用 AndroidKeyStore 中的 AES 密钥解密一项加密数据。
     * <p>
     * 实现原理：从 SharedPreferences 读取加密后的 Base64 字符串与对应 IV，
     * 通过 AES/GCM/NoPadding 模式初始化 Cipher 并执行 doFinal()，即可获得明文字节；
     * 最终以 UTF-8 编码形式返回明文。
     * </p>
     *
     * @param keyAlias      AndroidKeyStore 中的密钥别名
     * @param encryptedKey  存储密文的键名
     * @param ivKey         存储初始化向量（IV）的键名
     * @return 解密后的明文字符串；数据缺失或发生异常时返回 null
     */
    @Nullable
    private String decryptValue(@NonNull String keyAlias, @NonNull String encryptedKey, @NonNull String ivKey) {
        try {
            String encryptedBase64 = appContext.getSharedPreferences("com.garnorex.security.keystore", Context.MODE_PRIVATE)
                    .getString(encryptedKey, null);
            String ivBase64 = appContext.getSharedPreferences("com.garnorex.security.keystore", Context.MODE_PRIVATE)
                    .getString(ivKey, null);

            // Both the ciphertext and its IV must be present. A missing or empty one yields null
            // rather than an attempt to decrypt.
            if (TextUtils.isEmpty(encryptedBase64) || TextUtils.isEmpty(ivBase64)) {
                return null;
            }

            byte[] encrypted = Base64.decode(encryptedBase64, Base64.NO_WRAP);
            byte[] iv = Base64.decode(ivBase64, Base64.NO_WRAP);

            // If the entry under this alias is not a secret key, the cast throws and the catch
            // below returns null.
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)
                    keyStore.getEntry(keyAlias, null);
            if (secretKeyEntry == null) {
                SecureLog.logWarning("AndroidKeystoreStorage", "无法获取密钥: " + keyAlias);
                return null;
            }
            SecretKey secretKey = secretKeyEntry.getSecretKey();

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the GCM tag length in bits. It must equal the tag length used when
            // encrypting, or doFinal fails authentication and this returns null.
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(
                    128, iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec);

            // doFinal throws when the ciphertext, IV or key do not match. Tampered or mismatched
            // data therefore comes back as null, never as garbled text.
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            SecureLog.logError("AndroidKeystoreStorage", "Keystore 解密失败: " + keyAlias + ", " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 将传入的纯文本数据加密并存储至指定键名位置。
     * <p>
     * 实现原理：优先尝试使用 AndroidKeyStore 中的 AES 密钥进行加密；
     * 若 keystore 不可用，则降级为 Base64 编码的明文写入 SharedPreferences。
     * </p>
     *
     * @param keyAlias       密钥别名（用于标识或生成对应的加密密钥）
     * @param encryptedKey   存储密文的键名
     * @param ivKey          存储初始化向量（IV）的键名
     * @param plainText      需加密的明文内容
     * @return 是否成功加密并存储
     */
    private boolean writeValue(@NonNull String keyAlias, @NonNull String encryptedKey,
                              @NonNull String ivKey, @NonNull String plainText) {
        if (!keystoreAvailable || keyStore == null) {
            return writePlainValue(encryptedKey, ivKey, plainText);
        }
        return encryptAndStore(keyAlias, encryptedKey, ivKey, plainText);
    }

    /**
     * 使用 AndroidKeyStore 中对应密钥对数据进行加密，并将加密后的密文和 IV 存储至 SharedPreferences。
     * <p>
     * 实现原理：获取或创建 AES 密钥，使用 AES/GCM/NoPadding 模式加密明文；
     * 将生成的初始化向量（IV）和加密后的数据分别以 Base64 格式存入 SharedPreferences，
     * 以便后续解密使用。
     * </p>
     *
     * @param keyAlias        密钥别名
     * @param encryptedKey    加密数据存储键名
     * @param ivKey           初始化向量存储键名
     * @param plainText       明文数据
     * @return boolean        是否成功完成加密与存储
     */
    private boolean encryptAndStore(@NonNull String keyAlias, @NonNull String encryptedKey,
                                   @NonNull String ivKey, @NonNull String plainText) {
        try {
            SecretKey secretKey = getOrCreateKey(keyAlias);
            if (secretKey == null) {
                SecureLog.logWarning("AndroidKeystoreStorage", "无法创建密钥: " + keyAlias);
                return false;
            }

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed because the key requires randomized encryption. The provider creates
            // a fresh IV for each init, and getIV below returns it.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            byte[] plainBytes = plainText.getBytes(StandardCharsets.UTF_8);
            byte[] encrypted = cipher.doFinal(plainBytes);
            byte[] iv = cipher.getIV();

            // Ciphertext and IV go in one edit so they stay a matching pair. apply writes to disk
            // asynchronously, so true means the edit was queued.
            appContext.getSharedPreferences("com.garnorex.security.keystore", Context.MODE_PRIVATE)
                    .edit()
                    .putString(encryptedKey, Base64.encodeToString(encrypted, Base64.NO_WRAP))
                    .putString(ivKey, Base64.encodeToString(iv, Base64.NO_WRAP))
                    .apply();

            return true;
        } catch (Exception e) {
            SecureLog.logError("AndroidKeystoreStorage", "Keystore 加密失败: " + keyAlias + ", " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 从 AndroidKeyStore 获取或创建指定别名的 AES 密钥。
     * <p>
     * 实现原理：优先尝试通过 KeyStore 获取已存在的密钥条目；若不存在或获取失败，
     * 则调用 KeyGenerator 使用 AndroidKeyStore 提供商生成新的 AES 密钥，
     * 支持加密与解密操作。
     * </p>
     *
     * @param keyAlias 密钥别名（不可为空）
     * @return SecretKey 返回生成或已存在的密钥，失败时返回 null
     */
    @Nullable
    private SecretKey getOrCreateKey(@NonNull String keyAlias) {
        try {
            KeyStore.SecretKeyEntry existingKey = (KeyStore.SecretKeyEntry)
                    keyStore.getEntry(keyAlias, null);
            if (existingKey != null) {
                return existingKey.getSecretKey();
            }
        } catch (Exception ignored) {}

        try {
            KeyGenerator aesKeyGenerator =
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec aesSpec;
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
            )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(true);

            aesSpec = builder.build();
            aesKeyGenerator.init(aesSpec);
            return aesKeyGenerator.generateKey();

        } catch (Exception e) {
            SecureLog.logError("AndroidKeystoreStorage", "创建密钥失败: " + keyAlias + ", " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 从 SharedPreferences 中获取以普通字符串形式存储的 Base64 编码数据。
     * <p>
     * 实现原理：降级场景下直接从 SharedPreferences 获取指定 Key 的值，
     * 并将其 Base64 解码还原为明文字符串。
     * </p>
     *
     * @param key 存储键名（不可为空）
     * @return 解码后的明文字符串，读取失败或解码异常时返回 null
     */
    @Nullable
    private String readPlainValue(@NonNull String key) {
        try {
            String encoded = appContext.getSharedPreferences("com.garnorex.security.keystore", Context.MODE_PRIVATE)
                    .getString(key, null);
            if (TextUtils.isEmpty(encoded)) return null;
            byte[] decoded = Base64.decode(encoded, Base64.NO_WRAP);
            return new String(decoded, StandardCharsets.UTF_8);
        } catch (Exception e) {
            SecureLog.logError("AndroidKeystoreStorage", "获取数据失败: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 将明文数据（以 Base64 编码形式）存储至 SharedPreferences，用于降级场景。
     * <p>
     * 实现原理：将传入的明文字符串先进行 Base64 编码，再通过 SharedPreferences 的 Editor
     * 写入指定 Key。
     * </p>
     *
     * @param key     键名（与读取方一致）
     * @param iv      未使用
     * @param data    需存储的明文内容
     * @return boolean 是否成功写入 SharedPreferences
     */
    private boolean writePlainValue(@NonNull String key, @NonNull String iv, @NonNull String data) {
        try {
            appContext.getSharedPreferences("com.garnorex.security.keystore", Context.MODE_PRIVATE)
                    .edit()
                    .putString(key, Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                    .apply();
            return true;
        } catch (Exception e) {
            SecureLog.logError("AndroidKeystoreStorage", "存储数据失败: " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean saveCredentials(@NonNull String appId, @NonNull String secretA, @NonNull String secretB) {
        // An empty value is rejected before anything is written, so nothing is stored in that
        // case.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretA) || TextUtils.isEmpty(secretB)) {
            SecureLog.logWarning("AndroidKeystoreStorage", "存储凭证失败：参数不能为空");
            return false;
        }

        try {
            // &= does not short-circuit, so all three writes run even if one fails. Writes that
            // succeeded are not undone when the result is false.
            boolean success = true;
            success &= writeValue("com.garnorex.security.app_id", "app_id_encrypted",
                    "app_id_iv", appId);
            success &= writeValue("com.garnorex.security.secret_a", "secret_a_encrypted",
                    "secret_a_iv", secretA);
            success &= writeValue("com.garnorex.security.secret_b", "secret_b_encrypted",
                    "secret_b_iv", secretB);

            if (success) {
                SecureLog.logInfo("AndroidKeystoreStorage", "凭证存储成功");
            }
            return success;
        } catch (Exception e) {
            SecureLog.logError("AndroidKeystoreStorage", "存储凭证失败: " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean saveFingerprint(@NonNull String fingerprint) {
        if (TextUtils.isEmpty(fingerprint)) {
            SecureLog.logWarning("AndroidKeystoreStorage", "存储设备指纹失败：参数不能为空");
            return false;
        }

        try {
            boolean success = writeValue("com.garnorex.security.fingerprint",
                    "fingerprint_encrypted", "fingerprint_iv", fingerprint);
            if (success) {
                SecureLog.logInfo("AndroidKeystoreStorage", "设备指纹存储成功");
            }
            return success;
        } catch (Exception e) {
            SecureLog.logError("AndroidKeystoreStorage", "存储设备指纹失败: " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    @Nullable
    public String getSecretA() {
        return readValue("com.garnorex.security.secret_a", "secret_a_encrypted",
                "secret_a_iv");
    }

    @Override
    @Nullable
    public String getSecretB() {
        return readValue("com.garnorex.security.secret_b", "secret_b_encrypted",
                "secret_b_iv");
    }

    @Override
    @Nullable
    public String getAppId() {
        return readValue("com.garnorex.security.app_id", "app_id_encrypted",
                "app_id_iv");
    }

    @Override
    @Nullable
    public String getDeviceFingerprint() {
        return readValue("com.garnorex.security.fingerprint", "fingerprint_encrypted",
                "fingerprint_iv");
    }
}
