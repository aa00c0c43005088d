package com.zalvovan.HomeManager;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
