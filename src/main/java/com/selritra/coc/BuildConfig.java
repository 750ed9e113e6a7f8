package com.selritra.coc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
