/*
 * Stand-in for Fast Android Networking's Priority; written from the app's callers.
 */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
