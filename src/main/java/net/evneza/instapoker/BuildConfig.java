package net.evneza.instapoker;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.evneza.instapoker";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "instapoker";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "1.6";
}
