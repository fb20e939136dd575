/*
 * Reports a view as attached when its window token is non-null.
 */
package android.support.v4.c;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(value = 9)
class b
{

    static boolean a(View view)
    {
        return view.getWindowToken() != null;
    }

}
