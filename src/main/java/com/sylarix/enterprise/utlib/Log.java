package com.sylarix.enterprise.utlib;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simple logging wrapper class to handle message logging in single location.
 */
public class Log {
    private String mClassName;
    private Logger mLogger;

    /**
     * Log class constructor.
     *
     * @param className The name of the class for which you want
     *     to log your messages.
     */
    public Log(String className) {
        mClassName = className;
        mLogger = Logger.getLogger(className);
    }

    private String format(String message) {
        return mClassName + ": " + message;
    }

    /**
     * Log a debug message.
     *
     * @param message Debug message.
     */
    public void d(String message) {
        mLogger.log(Level.FINEST, format(message));
    }

    /**
     * Log an error message.
     *
     * @param message Error message.
     */
    public void e(String message) {
        e(message, null);
    }

    /**
     * Log an error message and exception.
     * Can be used to log empty exception when exception is not critical.
     *
     * @param message Error message or null if no message should be logged.
     * @param e Exception object.
     */
    public void e(String message, Throwable e) {
        mLogger.log(Level.SEVERE, format(message), e);
    }

    /**
     * Log an info message.
     *
     * @param message Info message.
     */
    public void i(String message) {
        mLogger.log(Level.INFO, format(message));
    }

    /**
     * Log an info message and exception.
     * Can be used to log empty exception when exception is not critical.
     *
     * @param message Error message or null if no message should be logged.
     * @param e Exception object.
     */
    public void i(String message, Throwable e) {
        mLogger.log(Level.INFO, format(message), e);
    }
}
