package com.albetra;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
