package com.albetra;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    /**
     * The web service the client talks to: the stand-in in stubs/server on this machine, on port
     * 8080 unless the system property albetra.port names another.
     */
    public static final String BASE_URL = "http://localhost:"
            + System.getProperty("albetra.port", "8080") + "/";
}
