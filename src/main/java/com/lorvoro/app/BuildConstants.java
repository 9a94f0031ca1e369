/*
 * Holds the application package name as a compile-time string constant.
 */
package com.lorvoro.app;

public final class BuildConstants {
    public static final String PACKAGE_NAME = "com.lorvoro.app";
}
