package elnovio.life.weighweightex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
