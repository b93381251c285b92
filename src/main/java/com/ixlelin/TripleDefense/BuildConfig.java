package com.ixlelin.TripleDefense;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
