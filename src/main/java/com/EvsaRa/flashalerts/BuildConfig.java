package com.EvsaRa.flashalerts;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
