package com.wj.huawu2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
