/*
 * Stand-in for Fast Android Networking's ANError; written from the app's callers.
 */
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause);
    }
}
