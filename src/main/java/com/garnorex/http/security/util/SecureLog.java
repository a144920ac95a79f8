package com.garnorex.http.security.util;

import timber.log.Timber;

/**
 * 安全日志记录工具类，基于 Timber 输出日志。
 * <p>
 * 首次调用时检测 Timber 是否已种植 Tree 实例，若存在则输出日志，
 * 否则静默跳过；检测过程中的异常会被捕获并视为日志不可用。
 * </p>
 *
 * <p>注意事项：
 * - isLoggingEnabled() 方法内部封装了对 Timber 是否初始化的判断逻辑，结果只计算一次；
 * - 方法均为静态，可直接在各类中调用。
 * </p>
 */
public abstract class SecureLog {

    /**
     * 是否已完成日志可用性检测（volatile确保多线程可见性）
     */
    private static volatile boolean initialized = false;
    /**
     * 日志是否已启用的缓存状态
     */
    private static volatile boolean loggingEnabled = false;

    /**
     * 记录信息级别的日志，用于标识正常操作流程。
     * <p>
     * 调用前会检测日志是否已启用，若未启用则跳过。
     * </p>
     *
     * @param tag     日志标签，通常为调用方类名（⚠️ 禁止包含敏感数据）
     * @param message 安全的日志信息
     */
    public static void logInfo(final String tag, final String message) {
        if (!isLoggingEnabled()) {
            return;
        } else {
            Timber.tag(tag).i(message);
        }
    }


    /**
     * 记录调试级别的日志，用于辅助故障排查。
     *
     * @param tag       日志标签（通常为调用方类名）
     * @param message   安全的调试信息（⚠️避免包含加密密钥、用户凭证等敏感数据）
     */
    public static void logDebug(final String tag, final String message) {
        if (!isLoggingEnabled()) {
            return;
        } else {
            Timber.tag(tag).i(message);
        }
    }

    /**
     * 记录详细日志（Verbose级别）。
     * <p>
     * 调用前会检查日志是否启用。
     * </p>
     *
     * @param tag     日志标签
     * @param message 安全的详细日志信息
     */
    public static void logVerbose(final String tag, final String message) {

        if (!isLoggingEnabled()) {
            return;
        } else {
            Timber.tag(tag).d(message);
        }
    }

    /**
     * 记录警告级别的日志，用于标识不影响主流程的异常情况。
     *
     * @param tag       日志标签
     * @param message   安全的警告信息
     */
    public static void logWarning(final String tag, final String message) {

        if (!isLoggingEnabled()) {
            return;
        } else {
            Timber.tag(tag).d(message);
        }
    }

    /**
     * 记录错误级别的日志，用于标识关键失败流程（如解密失败等）。
     *
     * @param tag       日志标签
     * @param message   安全的错误信息（⚠️避免暴露密钥片段）
     * @param throwable 异常对象
     */
    public static void logError(final String tag, final String message, Throwable throwable) {

        if (!isLoggingEnabled()) {
            return;
        } else {
            Timber.tag(tag).e(throwable, message);
        }
    }

    /**
     * 记录“致命错误”级别的日志，用于标识严重且不可恢复的异常。
     *
     * @param tag       日志标签
     * @param message   严重错误信息（⚠️确保已过滤敏感数据）
     */
    public static void logWtf(final String tag, final String message) {

        if (!isLoggingEnabled()) {
            return;
        } else {
            Timber.tag(tag).w(message);
        }
    }




    /**
     * 检查日志系统是否已启用（Timber Tree 实例存在）。
     * <p>
     * 该方法采用双重检查锁定（Double-Checked Locking）确保线程安全，
     * 只有在 Timber 中存在至少一个 Tree 时，日志功能才会被启用。
     * </p>
     *
     * @return 若日志功能可用返回 true；否则返回 false。
     */
    private static boolean isLoggingEnabled() {
        // The Timber check runs only once. A Tree planted after the first log call is never seen,
        // and logging stays off for the life of the process.
        if (!initialized) {
            synchronized (SecureLog.class) {
                if (!initialized) {
                    try {
                        // Any Throwable from the check, including a missing Timber class, leaves
                        // logging off instead of reaching the caller.
                        loggingEnabled = Timber.forest().size() > 0;
                    } catch (final Throwable ignored) {
                        loggingEnabled = false;
                    }
                    // initialized is set only after loggingEnabled is written. Because both are
                    // volatile, a thread that sees initialized as true also sees the final
                    // loggingEnabled.
                    initialized = true;
                }
            }
        }
        return loggingEnabled;
    }
}
