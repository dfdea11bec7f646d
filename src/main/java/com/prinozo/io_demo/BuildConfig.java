package com.prinozo.io_demo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
