/*
 * Stand-in for Fast Android Networking's error: a failed connection or a non-2xx answer.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }
}
