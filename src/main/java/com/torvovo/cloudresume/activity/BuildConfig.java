package com.torvovo.cloudresume.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
