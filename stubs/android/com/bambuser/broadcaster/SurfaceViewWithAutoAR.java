// Stand-in for the Bambuser player SDK (com.bambuser.broadcaster), which is not served: the
// surface the player draws on. See README.
package com.bambuser.broadcaster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewWithAutoAR extends SurfaceView {
    public SurfaceViewWithAutoAR(Context context) {
        super(context);
    }

    public SurfaceViewWithAutoAR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
