package my.com.pelrinia.ulen;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
