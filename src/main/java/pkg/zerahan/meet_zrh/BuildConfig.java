package pkg.zerahan.meet_zrh;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
