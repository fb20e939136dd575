/*
 * Reports attachment through View.isAttachedToWindow, which exists from API level 19.
 */
package android.support.v4.c;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(19)
class c
{

    public static boolean a(View view)
    {
        return view.isAttachedToWindow();
    }

}
