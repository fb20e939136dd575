package android.support.v4.c;

import android.support.v4.os.BuildCompat;
import android.view.View;

import java.util.WeakHashMap;

/**
 * Picks one implementation of l when the class loads and routes every a(View) call through it. The
 * SDK checks run from highest to lowest, so the first matching branch wins.
 */
public class a {

    static l IMPL;
    // Pick the implementation for the running platform version.
    static
    {
        int sdk = android.os.Build.VERSION.SDK_INT;
        // When this returns true, AtLeastN is used whatever SDK_INT is, so the version checks below
        // are skipped.
        if (BuildCompat.isAtLeastN())
            IMPL = new AtLeastN();
        else
        if (sdk >= 23)
            IMPL = new k();
        else
        if (sdk >= 21)
            IMPL = new j();
        else
        if (sdk >= 19)
            IMPL = new i();
        else
        if (sdk >= 18)
            IMPL = new h();
        else
        if (sdk >= 17)
            IMPL = new g();
        else
        if (sdk >= 16)
            IMPL = new f();
        else
        if (sdk >= 15)
            IMPL = new d();
        else
        if (sdk >= 14)
            IMPL = new e();
        else
        if (sdk >= 11)
            IMPL = new c();
        else
            IMPL = new b();
    }
    interface l
    {
        boolean a(View view);

    }

    static class c extends b
    {


        c()
        {
        }
    }

    /**
     * Base implementation that reports a view as attached when it has a window token. c, e, d, f,
     * g and h inherit this check unchanged.
     */
    static class b
        implements l
    {

        WeakHashMap<View, Object> a;

        public boolean a(View view)
        {
            return android.support.v4.c.b.a(view);
        }

        b()
        {
            a = null;
        }
    }

    static class e extends c
    {

        static boolean b = false;



        e()
        {
        }
    }

    static class d extends e
    {


        d()
        {
        }
    }

    static class f extends d
    {


        f()
        {
        }
    }

    static class g extends f
    {


        g()
        {
        }
    }

    static class h extends g
    {


        h()
        {
        }
    }

    /**
     * Only override in the chain. From here on (i, j, k and AtLeastN) the check switches to
     * View.isAttachedToWindow, which is used on SDK 19 and above.
     */
    static class i extends h
    {

        public boolean a(View view)
        {
            return android.support.v4.c.c.a(view);
        }


        i()
        {
        }
    }

    static class j extends i
    {


        j()
        {
        }
    }

    static class k extends j
    {


        k()
        {
        }
    }

    static class AtLeastN extends k
    {


        AtLeastN()
        {
        }
    }
    /**
     * Delegates to the implementation chosen in the static block. The same view gives the same
     * answer as the matching platform check for this SDK.
     */
    public static boolean a(View view)
    {
        return IMPL.a(view);
    }

}
