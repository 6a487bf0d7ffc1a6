package colu.my.videoteca;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
