package org.melnenia.newFish;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
