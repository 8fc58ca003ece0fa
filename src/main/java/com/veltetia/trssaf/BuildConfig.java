package com.veltetia.trssaf;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
