package com.obvoto.apnsetting;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
