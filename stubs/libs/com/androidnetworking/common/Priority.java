/*
 * Stand-in for Fast Android Networking's request priority: the one value this app names.
 */
package com.androidnetworking.common;

public enum Priority {
    IMMEDIATE
}
