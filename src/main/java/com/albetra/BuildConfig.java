package com.albetra;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    /** The web service the client talks to: the stand-in in stubs/server on this machine. */
    public static final String BASE_URL = "http://localhost:8080/";
}
