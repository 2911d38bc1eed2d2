/*
 * Names the keys of the map that DriverUtils builds from a properties file; each constant's value
 * is its own name, so keys in the file must match exactly.
 */
package com.brivofen;

public class Constants {
    public static final String CHROME_DRIVER_LOCATION = "CHROME_DRIVER_LOCATION";
    public static final String CHROME_BINARY_LOCATION = "CHROME_BINARY_LOCATION";
    public static final String OUTPUT_LOCATION = "OUTPUT_LOCATION";
    public static final String STEALTH_MODE = "STEALTH_MODE";
    public static final String COOKIE_FILE_LOCATION = "COOKIE_FILE_LOCATION";
    public static final String SECRET_KEY = "SECRET_KEY";
    public static final String LOGIN_URL = "LOGIN_URL";
}
