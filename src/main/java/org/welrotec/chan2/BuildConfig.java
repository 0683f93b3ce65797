package org.welrotec.chan2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
