package com.lorvoro.loveme;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
