/*
 * Hands the message to LogManager.log, which logs it at info level.
 */
package com.garnorex.log;

/**
 * Same as LogManager.log(String).
 */
public abstract class LogHelper {

    public static void log(String message) {
        LogManager.log(message);
    }
}
