package com.evtavia.wheelmachinetoys;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
