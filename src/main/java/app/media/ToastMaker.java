/*
 * Builds a short or long toast, optionally moved to the top center with a vertical offset of 20;
 * the caller must show it.
 */
package app.media;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastMaker {
    public Toast makeToast(Context context, String text, boolean lenghtLong, boolean toTop) {
        Toast toast = Toast.makeText(context, text, lenghtLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (toTop) {
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,20);
        }
        return toast;
    }
}
