/*
 * Stand-in for the Android support library's ViewCompat (com.android.support, served only by
 * Google's repository, which this machine cannot reach), with the two members that
 * materialloadingprogressbar's CircleProgressBar calls; both hand on to the platform's View.
 */
package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }
}
