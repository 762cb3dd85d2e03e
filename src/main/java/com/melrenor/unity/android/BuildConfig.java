package com.melrenor.unity.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
