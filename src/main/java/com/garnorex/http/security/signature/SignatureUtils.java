/*
 * Static helpers for request signing. Seven request fields are joined into a newline-separated
 * canonical string, which is signed with HMAC-SHA256 under one key. The hex result is then signed
 * again with HMAC-SHA256 under a second key, and the final value is returned as lowercase hex. A
 * plain SHA-256 hex digest helper is also provided, and all results go through the same hex
 * encoder.
 */
package com.garnorex.http.security.signature;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名工具类
 *
 */
public abstract class SignatureUtils {






    /**
     * 构建待签名的规范字符串（各字段以换行分隔）
     *
     * @param timestamp 时间戳
     */
    public static String buildCanonicalString(
            String method, String path, String queryString,
            String timestamp, String nonce, String appId, String bodyHash) {
        // Field order is fixed, and null fields take defaults. For example, method "post" with
        // path "/a" and every other field null gives "POST\n/a\n\n\n\n\n": seven fields joined by
        // six newlines.
        StringBuilder sb = new StringBuilder();
        sb.append(method != null ? method.toUpperCase() : "GET").append("\n");
        sb.append(path != null ? path : "/").append("\n");
        sb.append(queryString != null ? queryString : "").append("\n");
        sb.append(timestamp != null ? timestamp : "").append("\n");
        sb.append(nonce != null ? nonce : "").append("\n");
        sb.append(appId != null ? appId : "").append("\n");
        sb.append(bodyHash != null ? bodyHash : "");
        return sb.toString();
    }






    /**
     * 计算签名：先用 sk 对规范字符串做 HMAC-SHA256，再用 sksk 对结果做一次 HMAC-SHA256
     */
    public static String sign(String method, String path, String queryString, String timestamp, String nonce, String appId, String bodyHash, String sk, String sksk) {
        String str = buildCanonicalString(method, path, queryString, timestamp, nonce, appId, bodyHash);
        String signString = "signString:" + str.replace("\n", "\\n");
        // If the canonical string or sk is empty, this stage yields "", and the second stage then
        // also returns "". An empty sksk likewise makes the whole signature "".
        String mkt = hmacSha256Hex(str, sk);
        String kdc = "第一阶段签名:" + mkt;
        return hmacSha256Hex(mkt, sksk);
    }

    /**
     * SHA-256 摘要
     */
    public static String sha256Hex(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null input is hashed as an empty string rather than rejected.
            byte[] hash = digest.digest((data != null ? data : "").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return toHex(hash);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-256 算法不可用", e);
        }
    }

    /**
     * HMAC-SHA256 计算，数据或密钥为空时返回空串
     */
    private static String hmacSha256Hex(String data, String key) {
        // Returns "" instead of throwing when either input is empty; other failures are rethrown
        // unchecked.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(key)) return "";

        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);
            byte[] hash = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return toHex(hash);
        } catch (Exception e) {
            throw new RuntimeException("HMAC-SHA256 计算失败", e);
        }
    }

    /**
     * 字节转十六进制
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte is masked to 0..255 and zero-padded to two hex digits, e.g. 10 becomes
            // "0a".
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
