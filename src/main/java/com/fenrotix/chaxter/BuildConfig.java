package com.fenrotix.chaxter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
