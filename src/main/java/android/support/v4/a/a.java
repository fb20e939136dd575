package android.support.v4.a;

/**
 * Tells android.support.v4.c.a whether the platform is past the newest branch of its chain, as the
 * support library's build check answers it.
 */
public class a {

    public static boolean a() {
        return android.support.v4.os.BuildCompat.isAtLeastN();
    }

}
