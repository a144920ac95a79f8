package com.garnorex.http.security.storage;

/**
 * 凭证与设备指纹的安全读写抽象接口。
 *
 * <p>定义从安全存储中存取 secret_a/secret_b、AppId、设备指纹的最小集合。</p>
 */
public interface CredentialStorage {

    /**
     * 保存凭证。
     *
     * @param appId   应用标识
     * @param secretA 密钥 A
     * @param secretB 密钥 B
     * @return 保存成功返回 true
     */
    boolean saveCredentials(String appId, String secretA, String secretB);

    /**
     * 从安全存储读取密钥 secret_a。
     *
     * @return 密钥字符串，未初始化时返回 null
     */
    String getSecretA();

    /**
     * 从安全存储读取密钥 secret_b。
     *
     * @return 密钥字符串，未初始化时返回 null
     */
    String getSecretB();

    /**
     * 保存设备指纹到安全存储。
     *
     * @param fingerprint 设备指纹
     * @return 保存成功返回 true
     */
    boolean saveFingerprint(String fingerprint);

    /**
     * 获取当前应用标识。
     *
     * @return App ID 或 null
     */
    String getAppId();

    /**
     * 获取设备指纹。
     *
     * @return 设备指纹或 null
     */
    String getDeviceFingerprint();

}
